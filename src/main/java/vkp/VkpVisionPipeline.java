package vkp;

import app.proto.PipelineConfig;

/** A VisionKit pipeline built from a pipeline configuration. */
public final class VkpVisionPipeline extends com.google.android.libraries.vision.visionkit.pipeline.alt.b_2 {

  /**
   * All construction is passed to the superclass, and this class adds no state.
   */
  public VkpVisionPipeline(PipelineConfig config
            ) {
                super(config);
  }
}
