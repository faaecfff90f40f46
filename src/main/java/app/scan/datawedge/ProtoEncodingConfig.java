/*
 * Supplies a builder with one encoder singleton per class and passes byte-array payloads through
 * apply_2. configure makes one builder.a call per class, in the listed order. Reading each
 * encoder's INSTANCE loads that encoder class, so encoders such as SixFieldDescriptorEncoder build
 * their field descriptors during this call if nothing loaded them before. Two instances exist:
 * sharedInstance, created at class load with variant 1, and lazyInstance, created with variant 0
 * by the first ensureInstance call. variant is read only by apply_2, and all of its branches
 * return the same cast.
 */
package app.scan.datawedge;

import text.split.CharMatcher;

public final class ProtoEncodingConfig implements s5.d_2 {
    /**
     * Built while ProtoEncodingConfig itself is initialized, so it exists before any caller can
     * read it. Variant 1 has no case label and reaches the default branch of apply_2.
     */
    public static final ProtoEncodingConfig sharedInstance = new ProtoEncodingConfig(1);
    /**
     * Stays null until ensureInstance runs. The field is public and not final, so code outside
     * this class can read or replace it.
     */
    public static ProtoEncodingConfig lazyInstance;
    /**
     * Read only by apply_2. Neither 0 nor 1, the values used in this class, matches case 2.
     */
    public final int variant;

    /**
     * Accepts any int, with no range check.
     */
    public ProtoEncodingConfig(int variant) {
        this.variant = variant;
    }

    /**
     * A static synchronized method locks ProtoEncodingConfig.class, so concurrent first calls
     * create a single instance. A later call keeps the existing instance, whatever its variant.
     */
    public static synchronized void ensureInstance() {
        if (lazyInstance == null) {
            lazyInstance = new ProtoEncodingConfig(0);
        }
    }

    /**
     * Makes one builder.a call per pair and writes no field of this object, so calling it again on
     * another builder repeats the same pairings. A null builder fails with NullPointerException at
     * the first call.
     */
    public void configure(qb.a_2 builder) {
        // Each call passes a class literal and an encoder's INSTANCE. A class literal does not
        // initialize its class, so the key classes' static initializers do not run here. Reading
        // INSTANCE does initialize the encoder class.
        builder.a(SessionRecord.class, SessionRecordEncoder.INSTANCE);
        builder.a(DeviceRecord.class, DeviceRecordEncoder.INSTANCE);
        builder.a(ModelRecord.class, ModelRecordEncoder.INSTANCE);
        builder.a(ModelOptionsRecord.class, ModelOptionsRecordEncoder.INSTANCE);
        builder.a(ModelLoadRecord.class, ModelLoadRecordEncoder.INSTANCE);
        builder.a(ModelDownloadRecord.class, ModelDownloadRecordEncoder.INSTANCE);
        builder.a(ApiCallRecord.class, ApiCallRecordEncoder.INSTANCE);
        builder.a(ApiCallDetailsRecord.class, FiveLevelRegistrar.INSTANCE);
        builder.a(ErrorRecord.class, ErrorRecordEncoder.INSTANCE);
        builder.a(InferenceRecord.class, InferenceRecordEncoder.INSTANCE);
        builder.a(ApiResultRecord.class, TwoLevelRegistrarA.INSTANCE);
        builder.a(ApiErrorRecord.class, ApiErrorRecordEncoder.INSTANCE);
        builder.a(ImageRecord.class, ImageRecordEncoder.INSTANCE);
        builder.a(ImageFormatRecord.class, ImageFormatRecordEncoder.INSTANCE);
        builder.a(FrameRecord.class, FrameRecordEncoder.INSTANCE);
        builder.a(FrameSizeRecord.class, FrameSizeRecordEncoder.INSTANCE);
        builder.a(RotationRecord.class, RotationRecordEncoder.INSTANCE);
        builder.a(OptionsRecord.class, OptionsRecordEncoder.INSTANCE);
        builder.a(OptionsChangeRecord.class, OptionsChangeRecordEncoder.INSTANCE);
        builder.a(OptionsSummaryRecord.class, OptionsSummaryRecordEncoder.INSTANCE);
        builder.a(LatencyRecord.class, LatencyRecordEncoder.INSTANCE);
        // SourceRecord is also the declared type of CacheKey.source, and CacheKey is paired
        // further down.
        builder.a(SourceRecord.class, SourceRecordEncoder.INSTANCE);
        builder.a(LatencyBucketRecord.class, LatencyBucketRecordEncoder.INSTANCE);
        // DetectorRecord goes to TwoFieldMetadataEncoder, whose class loading builds descriptors
        // for field tags 1 and 2.
        builder.a(DetectorRecord.class, TwoFieldMetadataEncoder.INSTANCE);
        builder.a(DetectorOptionsRecord.class, DetectorOptionsRecordEncoder.INSTANCE);
        builder.a(DetectorResultRecord.class, DetectorResultRecordEncoder.INSTANCE);
        builder.a(DetectorStateRecord.class, DetectorStateRecordEncoder.INSTANCE);
        builder.a(PipelineRecord.class, PipelineRecordEncoder.INSTANCE);
        builder.a(PipelineStageRecord.class, PipelineStageRecordEncoder.INSTANCE);
        builder.a(PipelineTimingRecord.class, PipelineTimingRecordEncoder.INSTANCE);
        builder.a(PipelineResultRecord.class, PipelineResultRecordEncoder.INSTANCE);
        builder.a(DownloadStatusRecord.class, DownloadStatusRecordEncoder.INSTANCE);
        builder.a(DownloadRequestRecord.class, DownloadRequestRecordEncoder.INSTANCE);
        // CharMatcher comes from the imported text.split package. It is the only imported key
        // class; the other keys are either in this package or written fully qualified.
        builder.a(CharMatcher.class, CharMatcherEncoder.INSTANCE);
        builder.a(DownloadResultRecord.class, DownloadResultRecordEncoder.INSTANCE);
        builder.a(DownloadErrorRecord.class, DownloadErrorRecordEncoder.INSTANCE);
        builder.a(StorageRecord.class, StorageRecordEncoder.INSTANCE);
        builder.a(StorageUsageRecord.class, StorageUsageRecordEncoder.INSTANCE);
        // Written fully qualified because this class is neither imported nor in
        // app.scan.datawedge. The same holds for every other dotted key name in this list.
        builder.a(com.google.android.gms.internal.auth.q2_2.class, AuthRecordEncoder.INSTANCE);
        builder.a(CursorUtils.class, CursorUtilsEncoder.INSTANCE);
        builder.a(AccelerationRecord.class, AccelerationRecordEncoder.INSTANCE);
        builder.a(AccelerationOptionsRecord.class, AccelerationOptionsRecordEncoder.INSTANCE);
        builder.a(AccelerationResultRecord.class, AccelerationResultRecordEncoder.INSTANCE);
        builder.a(ValidationRecord.class, ValidationRecordEncoder.INSTANCE);
        // LabelRenderer, like AppLog, EndiannessChecker and ReflectiveInvoker further down, is an
        // abstract class with only static members. The pairing needs only its Class object, which
        // exists without any instance.
        builder.a(LabelRenderer.class, LabelRendererEncoder.INSTANCE);
        builder.a(BarcodeRecord.class, BarcodeRecordEncoder.INSTANCE);
        builder.a(BarcodeOptionsRecord.class, BarcodeOptionsRecordEncoder.INSTANCE);
        builder.a(app.barcode.BarcodeFormatSpec.class, BarcodeFormatSpecEncoder.INSTANCE);
        builder.a(BarcodeResultRecord.class, BarcodeResultRecordEncoder.INSTANCE);
        builder.a(BarcodeValueRecord.class, BarcodeValueRecordEncoder.INSTANCE);
        builder.a(BarcodeBoundsRecord.class, BarcodeBoundsRecordEncoder.INSTANCE);
        builder.a(BarcodeCountRecord.class, BarcodeCountRecordEncoder.INSTANCE);
        builder.a(BarcodeTypeRecord.class, BarcodeTypeRecordEncoder.INSTANCE);
        builder.a(ThreadChecker.class, ThreadCheckerEncoder.INSTANCE);
        builder.a(app.media.FrameBuffer.class, FrameBufferEncoder.INSTANCE);
        builder.a(ThemeAttributes.class, ThemeAttributesEncoder.INSTANCE);
        builder.a(CameraRecord.class, CameraRecordEncoder.INSTANCE);
        // BarcodeTypeMap goes to FourFieldDescriptorEncoder, whose loading builds descriptors for
        // tags 1 through 4.
        builder.a(BarcodeTypeMap.class, FourFieldDescriptorEncoder.INSTANCE);
        builder.a(CameraOptionsRecord.class, CameraOptionsRecordEncoder.INSTANCE);
        builder.a(FocusRecord.class, FocusRecordEncoder.INSTANCE);
        builder.a(app.imaging.ImageSpec.class, ImageSpecEncoder.INSTANCE);
        builder.a(ExposureRecord.class, ExposureRecordEncoder.INSTANCE);
        builder.a(ZoomRecord.class, ZoomRecordEncoder.INSTANCE);
        builder.a(FlashRecord.class, FlashRecordEncoder.INSTANCE);
        builder.a(PreviewRecord.class, PreviewRecordEncoder.INSTANCE);
        builder.a(HexUtil.class, HexUtilEncoder.INSTANCE);
        builder.a(ResolutionRecord.class, ResolutionRecordEncoder.INSTANCE);
        // PreferenceProvider goes to SixFieldDescriptorEncoder, whose loading builds descriptors
        // for tags 1 through 6, the most of any encoder in this package.
        builder.a(PreferenceProvider.class, SixFieldDescriptorEncoder.INSTANCE);
        builder.a(OrientationRecord.class, OrientationRecordEncoder.INSTANCE);
        // A CacheKey holds five fields (clientInfo, enabled, source, priority, fallback), and its
        // equals and hashCode use exactly those five.
        builder.a(CacheKey.class, CacheKeyEncoder.INSTANCE);
        builder.a(NetworkRecord.class, NetworkRecordEncoder.INSTANCE);
        builder.a(NetworkStateRecord.class, NetworkStateRecordEncoder.INSTANCE);
        builder.a(ConnectionRecord.class, ConnectionRecordEncoder.INSTANCE);
        builder.a(ConnectionErrorRecord.class, ConnectionErrorRecordEncoder.INSTANCE);
        builder.a(BatteryRecord.class, BatteryRecordEncoder.INSTANCE);
        builder.a(BatteryStateRecord.class, BatteryStateRecordEncoder.INSTANCE);
        builder.a(MemoryRecord.class, MemoryRecordEncoder.INSTANCE);
        builder.a(StreamUtils.class, StreamUtilsEncoder.INSTANCE);
        builder.a(ThermalRecord.class, ThermalRecordEncoder.INSTANCE);
        builder.a(ThermalStateRecord.class, ThermalStateRecordEncoder.INSTANCE);
        builder.a(TaskRecord.class, TaskRecordEncoder.INSTANCE);
        builder.a(SummaryFormatter.class, SummaryFormatterEncoder.INSTANCE);
        builder.a(TaskResultRecord.class, TaskResultRecordEncoder.INSTANCE);
        builder.a(TaskErrorRecord.class, TaskErrorRecordEncoder.INSTANCE);
        builder.a(QueueRecord.class, QueueRecordEncoder.INSTANCE);
        builder.a(QueueStateRecord.class, QueueStateRecordEncoder.INSTANCE);
        builder.a(SchedulerRecord.class, SchedulerRecordEncoder.INSTANCE);
        builder.a(WorkerRecord.class, WorkerRecordEncoder.INSTANCE);
        builder.a(ThrottleRecord.class, ThrottleRecordEncoder.INSTANCE);
        builder.a(RetryRecord.class, RetryRecordEncoder.INSTANCE);
        builder.a(RetryPolicyRecord.class, RetryPolicyRecordEncoder.INSTANCE);
        builder.a(BackoffRecord.class, BackoffRecordEncoder.INSTANCE);
        builder.a(ConfigRecord.class, ConfigRecordEncoder.INSTANCE);
        builder.a(FeatureRecord.class, FeatureRecordEncoder.INSTANCE);
        builder.a(FeatureFlagRecord.class, FeatureFlagRecordEncoder.INSTANCE);
        builder.a(ExperimentRecord.class, ExperimentRecordEncoder.INSTANCE);
        builder.a(app.text.TextRange.class, TextRangeEncoder.INSTANCE);
        builder.a(LanguageRecord.class, LanguageRecordEncoder.INSTANCE);
        builder.a(LocaleRecord.class, LocaleRecordEncoder.INSTANCE);
        // TranslationRecord goes to TwoFieldDescriptorEncoder, whose loading builds descriptors
        // for tags 1 and 2.
        builder.a(TranslationRecord.class, TwoFieldDescriptorEncoder.INSTANCE);
        builder.a(TextBlockRecord.class, TextBlockRecordEncoder.INSTANCE);
        builder.a(TextLineRecord.class, TextLineRecordEncoder.INSTANCE);
        builder.a(TextElementRecord.class, TextElementRecordEncoder.INSTANCE);
        builder.a(FaceRecord.class, FaceRecordEncoder.INSTANCE);
        builder.a(FaceOptionsRecord.class, FaceOptionsRecordEncoder.INSTANCE);
        builder.a(GeometryUtils.class, GeometryUtilsEncoder.INSTANCE);
        builder.a(LandmarkRecord.class, LandmarkRecordEncoder.INSTANCE);
        builder.a(ContourRecord.class, ContourRecordEncoder.INSTANCE);
        builder.a(ClassificationRecord.class, ClassificationRecordEncoder.INSTANCE);
        builder.a(PoseRecord.class, PoseRecordEncoder.INSTANCE);
        builder.a(PoseOptionsRecord.class, PoseOptionsRecordEncoder.INSTANCE);
        builder.a(SegmentationRecord.class, SegmentationRecordEncoder.INSTANCE);
        builder.a(SegmentationOptionsRecord.class, SegmentationOptionsRecordEncoder.INSTANCE);
        builder.a(LabelingRecord.class, LabelingRecordEncoder.INSTANCE);
        builder.a(app.labeling.LabelSpec.class, LabelSpecEncoder.INSTANCE);
        builder.a(LabelingOptionsRecord.class, LabelingOptionsRecordEncoder.INSTANCE);
        builder.a(ObjectRecord.class, ObjectRecordEncoder.INSTANCE);
        builder.a(ObjectOptionsRecord.class, ObjectOptionsRecordEncoder.INSTANCE);
        builder.a(TrackingRecord.class, TrackingRecordEncoder.INSTANCE);
        builder.a(ReflectiveInvoker.class, ReflectiveInvokerEncoder.INSTANCE);
        builder.a(TrackingStateRecord.class, TrackingStateRecordEncoder.INSTANCE);
        builder.a(TrackingResultRecord.class, TrackingResultRecordEncoder.INSTANCE);
        builder.a(CustomModelRecord.class, CustomModelRecordEncoder.INSTANCE);
        builder.a(CustomModelOptionsRecord.class, CustomModelOptionsRecordEncoder.INSTANCE);
        builder.a(RemoteModelRecord.class, RemoteModelRecordEncoder.INSTANCE);
        builder.a(LocalModelRecord.class, LocalModelRecordEncoder.INSTANCE);
        builder.a(ArrayChecks.class, ArrayChecksEncoder.INSTANCE);
        builder.a(ModelHashRecord.class, ModelHashRecordEncoder.INSTANCE);
        builder.a(DigitalInkRecord.class, DigitalInkRecordEncoder.INSTANCE);
        builder.a(app.ink.StrokeSpec.class, StrokeSpecEncoder.INSTANCE);
        builder.a(InkOptionsRecord.class, InkOptionsRecordEncoder.INSTANCE);
        builder.a(app.ink.PointSpec.class, PointSpecEncoder.INSTANCE);
        builder.a(SelfieRecord.class, SelfieRecordEncoder.INSTANCE);
        builder.a(SubjectRecord.class, SubjectRecordEncoder.INSTANCE);
        builder.a(SubjectOptionsRecord.class, SubjectOptionsRecordEncoder.INSTANCE);
        builder.a(DocumentRecord.class, DocumentRecordEncoder.INSTANCE);
        builder.a(DocumentOptionsRecord.class, DocumentOptionsRecordEncoder.INSTANCE);
        builder.a(ScannerRecord.class, ScannerRecordEncoder.INSTANCE);
        builder.a(ExceptionUtils.class, ExceptionUtilsEncoder.INSTANCE);
        builder.a(ScannerOptionsRecord.class, ScannerOptionsRecordEncoder.INSTANCE);
        builder.a(EntityRecord.class, EntityRecordEncoder.INSTANCE);
        builder.a(EntityOptionsRecord.class, EntityOptionsRecordEncoder.INSTANCE);
        builder.a(SmartReplyRecord.class, SmartReplyRecordEncoder.INSTANCE);
        builder.a(SmartReplyOptionsRecord.class, SmartReplyOptionsRecordEncoder.INSTANCE);
        builder.a(SmartReplyResultRecord.class, SmartReplyResultRecordEncoder.INSTANCE);
        builder.a(LanguageIdRecord.class, LanguageIdRecordEncoder.INSTANCE);
        builder.a(LanguageIdOptionsRecord.class, EightLevelRegistrar.INSTANCE);
        // VisionSpec goes to OneFieldDescriptorEncoder, which builds a descriptor for tag 1 only.
        builder.a(app.vision.VisionSpec.class, OneFieldDescriptorEncoder.INSTANCE);
        builder.a(ImageLabelRecord.class, ImageLabelRecordEncoder.INSTANCE);
        builder.a(ImageLabelOptionsRecord.class, ImageLabelOptionsRecordEncoder.INSTANCE);
        builder.a(InputRecord.class, InputRecordEncoder.INSTANCE);
        builder.a(InputOptionsRecord.class, InputOptionsRecordEncoder.INSTANCE);
        builder.a(OutputRecord.class, OutputRecordEncoder.INSTANCE);
        builder.a(OutputOptionsRecord.class, OutputOptionsRecordEncoder.INSTANCE);
        builder.a(BufferRecord.class, BufferRecordEncoder.INSTANCE);
        builder.a(BufferStateRecord.class, BufferStateRecordEncoder.INSTANCE);
        builder.a(BitmapRecord.class, BitmapRecordEncoder.INSTANCE);
        builder.a(androidx.datastore.preferences.protobuf.v1.class, DataStoreRecordEncoder.INSTANCE);
        builder.a(UsageRecord.class, UsageRecordEncoder.INSTANCE);
        builder.a(UsageSummaryRecord.class, UsageSummaryRecordEncoder.INSTANCE);
        builder.a(ClientRecord.class, ClientRecordEncoder.INSTANCE);
        builder.a(ClientOptionsRecord.class, ClientOptionsRecordEncoder.INSTANCE);
        // ClientStateRecord goes to FourFieldMetadataEncoder, whose loading builds descriptors for
        // tags 1 through 4.
        builder.a(ClientStateRecord.class, FourFieldMetadataEncoder.INSTANCE);
        builder.a(ClientErrorRecord.class, ClientErrorRecordEncoder.INSTANCE);
        builder.a(InstallRecord.class, InstallRecordEncoder.INSTANCE);
        // EndiannessChecker goes to OneFieldMetadataEncoder, which builds a descriptor for tag 1
        // only.
        builder.a(EndiannessChecker.class, OneFieldMetadataEncoder.INSTANCE);
        builder.a(ModuleRecord.class, ModuleRecordEncoder.INSTANCE);
        builder.a(ModuleStateRecord.class, ModuleStateRecordEncoder.INSTANCE);
        builder.a(DependencyRecord.class, DependencyRecordEncoder.INSTANCE);
        builder.a(PlatformRecord.class, FourLevelRegistrarC.INSTANCE);
        builder.a(AppLabels.class, AppLabelsEncoder.INSTANCE);
        // Only AppLog's class literal is used, so its static state, such as minLevel, is not read
        // or changed by this pairing.
        builder.a(AppLog.class, AppLogEncoder.INSTANCE);
        builder.a(ProcessRecord.class, ProcessRecordEncoder.INSTANCE);
        builder.a(ThreadRecord.class, ThreadRecordEncoder.INSTANCE);
        builder.a(TimingRecord.class, TimingRecordEncoder.INSTANCE);
        builder.a(TimingSummaryRecord.class, TimingSummaryRecordEncoder.INSTANCE);
        builder.a(EventRecord.class, EventRecordEncoder.INSTANCE);
        builder.a(ChannelFactory.class, OneLevelRegistrar.INSTANCE);
        builder.a(EventDetailsRecord.class, EventDetailsRecordEncoder.INSTANCE);
        builder.a(IconLoader.class, IconLoaderEncoder.INSTANCE);
        builder.a(BarcodeNameHelper.class, TwoLevelRegistrarB.INSTANCE);
        builder.a(ImageWriterCompat.class, ImageWriterCompatEncoder.INSTANCE);
        builder.a(EventStatusRecord.class, EventStatusRecordEncoder.INSTANCE);
        builder.a(EventTypeRecord.class, EventTypeRecordEncoder.INSTANCE);
        builder.a(CacheRecord.class, CacheRecordEncoder.INSTANCE);
        builder.a(CacheStateRecord.class, CacheStateRecordEncoder.INSTANCE);
        builder.a(StorageQuotaRecord.class, StorageQuotaRecordEncoder.INSTANCE);
        builder.a(FileRecord.class, FileRecordEncoder.INSTANCE);
        builder.a(PermissionRecord.class, PermissionRecordEncoder.INSTANCE);
        builder.a(DataWedgeApi.class, DataWedgeApiEncoder.INSTANCE);
        builder.a(LifecycleRecord.class, LifecycleRecordEncoder.INSTANCE);
        builder.a(StartupRecord.class, StartupRecordEncoder.INSTANCE);
        builder.a(ShutdownRecord.class, ShutdownRecordEncoder.INSTANCE);
        builder.a(CrashRecord.class, CrashRecordEncoder.INSTANCE);
        builder.a(AnrRecord.class, AnrRecordEncoder.INSTANCE);
        builder.a(BroadcastAction.class, BroadcastActionEncoder.INSTANCE);
        builder.a(IntentRecord.class, ThreeLevelRegistrarA.INSTANCE);
        builder.a(IntentExtrasRecord.class, FourLevelRegistrarA.INSTANCE);
        builder.a(ProfileRecord.class, ProfileRecordEncoder.INSTANCE);
        // This is the last pairing. This method discovers no classes on its own, so a new class
        // needs its own builder.a line.
        builder.a(ScanRecord.class, ScanRecordEncoder.INSTANCE);
    }

    // Every variant passes the payload through as a byte array.
    @Override
    public Object apply_2(Object o) {
        switch (variant) {
            case 2:
                // A null argument returns null, since casting null never fails. Any object that is
                // not a byte[] throws ClassCastException in either branch.
                return (byte[]) o;
            default:
                return (byte[]) o;
        }
    }
}
