package app.common

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.SupportActionModeWrapper
import androidx.collection.ArrayMap
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.core.os.CancellationSignal
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.config.AppConfiguration
import app.dialog.PasswordBehavior
import app.dialog.PasswordMode
import app.hardware.BatchMode
import app.hardware.ScanButton
import app.hardware.ScannerType
import app.hardware.ViewType
import app.net.ResourceHolder
import app.pool.ObjectPool
import app.scan3.ScanData
import app.scan3.ScanResult
import app.scan3.ScanResultData
import app.scan3.ScanResultDataType
import app.scan3.ScanResultType
import app.scan4.Dispatcher
import app.scan.datawedge.BarcodeNameHelper
import com.evrencoskun.tableview.TableView
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer_Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.auth.GoogleAuthException
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpUnsuccessfulResponseHandler
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.ClassInfo
import com.google.api.client.util.Objects
import com.milerio.android.bluescanner.AlertDateHolder
import com.milerio.android.bluescanner.office.R
import java.io.Closeable
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import okhttp3.internal.connection.RealCall

/**
 * 기능목적 다목적 객체 저장용 객체 집합
 */
open class MultiPurposeHolder : HttpRequestInitializer, Provider<Any>, CancellationSignal.OnCancelListener {
	constructor(dummy: Int, flag: Boolean) {
		kind = dummy
	}
	constructor(scope: CoroutineScope, onComplete: ((Throwable?) -> Unit)?, consumeMessage: Any?) {
		kind = 29
		first = scope
		second = consumeMessage
		third = Channel<Any?>(Channel.UNLIMITED)
		fourth = AtomicInteger(0)
		// If the scope has a parent job, its completion invokes onComplete and closes the queue.
		val parent = scope.coroutineContext[Job]
		if (parent != null) {
			parent.invokeOnCompletion { cause ->
				onComplete?.invoke(cause)
				(third as Channel<Any?>).close(cause)
			}
		}
	}
	constructor (typeface: Typeface?, metadataList: Any?) {
		// The emoji metadata list and its flatbuffer reader are not served, so only the typeface
		// and the list are kept.
		kind = 1
		fourth = typeface
		first = metadataList
	}
	constructor(factory: ViewModelStore, def: ViewModelProvider.Factory, state: Any?) {
		kind = 22
		first = factory
		second = def
		third = state
		fourth = Any()
	}
	constructor(steal: Closeable?) {
		first = steal
		kind = 26
	}
	constructor(wrapper: JsonWebSignature.Header?, content: JsonWebToken.Payload, signature: ByteArray, signedContentBytes: ByteArray) {
		kind = 20
		first = wrapper
		second = content
		third = signature
		fourth = signedContentBytes
	}
	constructor(caller: CoroutineContext) {
		kind = 12
		first = caller
		third = LinkedBlockingDeque<Message>(20)
	}
	constructor(id: TableView, context: Int) {
		// The served table view stand-in has no header and cell recycler views, so only the view is
		// kept.
		kind = context
		first = id
	}
	constructor(context: Context, scope: String?) {
		kind = 2
		third = GoogleAccountManager(context)
		first = context
		second = scope
	}
	constructor(context: Context?, owner: ActionMode.Callback?) {
		kind = 24
		first = owner
		second = context
		third = SupportActionModeWrapper.CallbackWrapper(context, owner)
	}
	constructor(host: AlertDateHolder?, mode: FragmentActivity?, dateHint: Date?, callback: Any?) {
		kind = 6
		fourth = host
		first = mode
		second = dateHint
		third = callback
	}
	constructor(type: Bundle) {
		// 기능목적 ARGS 매개변수 처리
		kind = 4
		// Enums are looked up by ordinal; a missing key reads as 0, which is the first constant,
		// and an index outside the values throws.
		first = PasswordMode.values()[type.getInt("ARG_MODE")]
		second = PasswordBehavior.values()[type.getInt("ARG_BEHAVIOR")]
		third = type.getBundle("ARG_USER_DATA")
		fourth = type.getParcelable<Parcelable>("ARG_INTENT") as Intent?
	}
	constructor(scope: Any?, task: List<Any?>) {
		fourth = scope
		kind = 28
		first = Mutex()
		second = CompletableDeferred<Unit>()
		// The list is copied, so later changes to the caller's list do not affect doRun.
		third = task.toList()
	}
	constructor(context: Any, parameterTypes: java.lang.StringBuilder?) {
		kind = 10
		val consumerClass = context::class.java
		fourth = Arrays.asList<Type>(consumerClass)
		val classInfo = ClassInfo.of(consumerClass, true)
		third = classInfo
		second = parameterTypes
		first = context
	}
	constructor(recyclerView: ViewPager2?) {
		kind = 19
		fourth = recyclerView
		first = Dispatcher(19, this)
		// Moves to the page before the current one when user input is enabled.
		second = AccessibilityViewCommand { _, _ ->
			if (recyclerView!!.isUserInputEnabled) {
				recyclerView.setCurrentItem(recyclerView.currentItem - 1, true)
			}
			true
		}
	}

	@JvmField
	val kind: Int
	@JvmField
	var first: Any? = null
	@JvmField
	var second: Any? = null
	@JvmField
	var third: Any? = null
	@JvmField
	var fourth: Any? = null

	constructor (first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
		this.kind = kind
		this.first = first
		this.second = second
		this.third = third
		this.fourth = fourth
	}
	constructor (kind: Int) {
		this.kind = kind
		// Kinds 16, 21 and 27 get their own collections; every other kind gets two maps and two
		// sparse arrays. Kind 27 leaves first null for ensureExecutorService to fill.
		when(kind) {
			16 -> {
				first = ArrayList<Any?>()
				second = HashMap<Any?, Any?>()
				third  = HashMap<Any?, Any?>()
			}
			21 -> {
				first = ObjectPool(10)
				second = SimpleArrayMap<Any?, Any?>(0)
				third = ArrayList<Any?>()
				fourth = HashSet<Any?>()
			}
			27 -> {
				second = ArrayDeque<Any?>()
				third = ArrayDeque<Any?>()
				fourth = ArrayDeque<Any?>()
			}
			else -> {
				first = ArrayMap<Any?, Any?>(0)
				second = SparseArray<Any?>()
				third = LongSparseArray<Any?>()
				fourth = ArrayMap<Any?, Any?>(0)
			}
		}
	}

	constructor (db: WorkDatabase_Impl) {
		kind = 0
		first = db
		second = object : EntityInsertionAdapter<SystemIdInfo>(db) {
			override fun createQuery(): String =
				"INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)"

			override fun bind(statement: SupportSQLiteStatement, value: SystemIdInfo) {
				statement.bindString(1, value.workSpecId)
				statement.bindLong(2, value.generation.toLong())
				statement.bindLong(3, value.systemId.toLong())
			}
		}
	}

	/**
	 * 기능목적 프래그먼트 추가
	 */
	fun addActiveFragment(fragment: Fragment) {
		// The fragment manager's state holders and its retained set are package-private in the
		// served fragment library, so the store keeps the fragments under their key.
		val who: String = whoOf(fragment)
		// An active entry for the same who is kept and the new one is ignored.
		if ((second as HashMap<String?, Fragment?>)[who] != null) {
			return
		}
		(second as HashMap<String?, Fragment?>).put(who, fragment)
		if (Log.isLoggable("FragmentManager", 2)) {
			Log.v("FragmentManager", "Added fragment to active set $fragment")
		}
		return
	}

	/**
	 * 기능함께 프래그먼트 제거
	 */
	fun removeActiveFragment(fragment: Fragment) {
		// The entry is set to null instead of removed, so the key stays; getActiveFragments skips
		// these nulls while getActiveFragmentList returns them as null entries. The log line runs
		// only if a non-null fragment was there.
		if ((second as HashMap<String?, Fragment?>).put(whoOf(fragment), null) != null) {
			if (Log.isLoggable("FragmentManager", 2)) {
				Log.v("FragmentManager", "Removed fragment from active set $fragment")
			}
		}
	}

	private fun whoOf(fragment: Fragment): String = Integer.toHexString(System.identityHashCode(fragment))

	/**
	 * 기능목적 액션모드 실행
	 */
	fun onMenuItemClicked(mode: androidx.appcompat.view.ActionMode, item: MenuItem): Boolean {
		return (third as SupportActionModeWrapper.CallbackWrapper).onActionItemClicked(mode, item)
	}

	/**
	 * 기능목적 액션메뉴 생성
	 */
	fun createActionMenu(mode: androidx.appcompat.view.ActionMode, menu: Menu): Boolean {
		// The wrapper caches the framework mode and menu wrappers, so the callback sees the same
		// objects on each call.
		return (third as SupportActionModeWrapper.CallbackWrapper).onCreateActionMode(mode, menu)
	}

	/**
	 * 설명목적 대기 중인 호출 실행 처리
	 */
	fun dispatchReadyCalls() {
		okhttp3.internal.EMPTY_BYTE_ARRAY
		val executableCalls = ArrayList<Any?>()
		synchronized(this@MultiPurposeHolder) {
			val i = (second as ArrayDeque<Any?>).iterator()
			if (i.hasNext()) {
				if (i.next() != null) {
					throw ClassCastException()
				}
				if ((third as ArrayDeque<Any?>).size < 64) {
					throw NullPointerException()
				}
			}
			runningCallsCount()
		}
		if (executableCalls.size <= 0) {
			return
		}
		if (executableCalls[0] == null) {
			ensureExecutorService()
			throw NullPointerException()
		}
		throw ClassCastException()
	}

	/**
	 * 기능목적 메세지 큐이지
	 */
	fun enqueueMessage(msg: Message) {
		// offer never blocks; the queue made for kind 12 holds 20 messages, and beyond that the
		// message is dropped with only a log line.
		val offered = (third as LinkedBlockingDeque<Message>).offer(msg)
		if (offered) {
			Log.d(
				"SessionLifecycleClient",
				"Queued message ${msg.what}. Queue size ${(third as LinkedBlockingDeque<Message>).size}"
			)
		} else {
			Log.d(
				"SessionLifecycleClient",
				"Failed to enqueue message ${msg.what}. Dropping."
			)
		}
	}

	/**
	 * 기능목적 아직 완료되지 않은 경우에만 잠금 하에서 한 번 실행
	 */
	suspend fun runIfNeeded() {
		val didRun = second as CompletableDeferred<Unit>
		// This check runs without the lock; the same check repeats under the mutex because another
		// caller may have finished the run while this one waited.
		if (didRun.isCompleted) {
			return
		}
		val mutex = first as Mutex
		mutex.lock()
		try {
			if (didRun.isCompleted) {
				return
			}
			doRun()
			// Completion is marked only after doRun returns; if doRun throws, the state stays
			// incomplete so a later call retries, and the finally block still releases the mutex.
			didRun.complete(Unit)
		} finally {
			mutex.unlock(null)
		}
	}

	@Synchronized
	fun runningCallsCount(): Int {
		return (third as ArrayDeque<Any?>).size + (fourth as ArrayDeque<Any?>).size
	}

	/**
	 * 기능목적 메세지 Q-IF
	 */
	fun sendQueuedMessage(msg: Int) {
		// Queued messages are drained first, so the new message is sent after all earlier ones in
		// order.
		val queuedMessages = ArrayList<Message>()
		(third as LinkedBlockingDeque<Message>).drainTo(queuedMessages)
		val message: Message = Message.obtain(null, msg, 0, 0)
		queuedMessages.add(message)
		// The messages go to the bound service's messenger, held in second once bound.
		CoroutineScope(first as CoroutineContext).launch {
			for (queued in queuedMessages) {
				(second as Messenger?)?.send(queued)
			}
		}
	}

	/**
	 * 기능목적 페이지 접근성 동작 갱신
	 */
	fun updatePageAccessibilityActions() {
		val backwardAction: Int
		val forwardAction: Int
		val host = fourth as ViewPager2
		// All four page actions are removed first so stale ones do not stay when the method
		// returns early for a missing adapter, no items or disabled input.
		ViewCompat.removeAccessibilityAction(host, android.R.id.accessibilityActionPageLeft)
		ViewCompat.removeAccessibilityAction(host, android.R.id.accessibilityActionPageRight)
		ViewCompat.removeAccessibilityAction(host, android.R.id.accessibilityActionPageUp)
		ViewCompat.removeAccessibilityAction(host, android.R.id.accessibilityActionPageDown)
		if (host.adapter == null) {
			return
		}
		var itemCount = host.adapter!!.itemCount
		if (itemCount == 0) {
			return
		}
		if (!host.isUserInputEnabled) {
			return
		}
		val orientation = host.orientation
		if (orientation == 0) {
			// Layout direction 1 is right-to-left, where moving forward means paging left.
			val isRtl = host.layoutDirection == 1
			backwardAction = if (isRtl) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
			forwardAction = if (isRtl) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
		} else {
			backwardAction = android.R.id.accessibilityActionPageUp
			forwardAction = android.R.id.accessibilityActionPageDown
		}
		// Forward is offered only before the last page and backward only after the first; with 3
		// items and current item 2, only backward is added.
		if (host.currentItem < itemCount - 1) {
			ViewCompat.replaceAccessibilityAction(host, AccessibilityActionCompat(forwardAction, null as String?), null, first as Dispatcher)
		}
		if (host.currentItem > 0) {
			ViewCompat.replaceAccessibilityAction(host, AccessibilityActionCompat(backwardAction, null as String?), null, second as AccessibilityViewCommand)
		}
	}

	/**
	 * 기능목적 프래그먼트 추가
	 */
	fun addFragment(fragment: Fragment) {
		val fragments = first as ArrayList<Fragment>
		if (fragments.contains(fragment)) {
			throw IllegalStateException(
				"Fragment already added: $fragment"
			)
		}
		// The list is locked for the add so getFragmentsSnapshot never copies it mid-change.
		synchronized(fragments) {
			fragments.add(fragment)
		}
		return
	}

	/**
	 * 기능목적 authAPI 호출하여 인증토큰 획득
	 */
	@Throws(IOException::class, GoogleAuthException::class)
	fun fetchAuthToken(binder: IBinder?): Any {
		// The auth service's binder proxy is internal to the served library; its public token call
		// sends the same account, scope and options bundle.
		return GoogleAuthUtil.getToken(fourth as Context, first as Account, second as String, third as Bundle? ?: Bundle())
	}

	fun resetFields() {
		first = ViewType.UNDEFINED
		second = ScanButton.Undefined
		third = ScannerType.NONE
		fourth = BatchMode.NONE
	}

	override fun initialize(request: HttpRequest) {
		val handler = ResourceHolder(this)
		request.interceptor = handler as HttpExecuteInterceptor
		request.unsuccessfulResponseHandler = handler as HttpUnsuccessfulResponseHandler
	}

	/**
	 * 기능목적 의존 그래프 깊이 우선 정렬, 순환 시 예외
	 */
	fun addSortedDependencies(node: Any?, results: ArrayList<Any?>, visited: HashSet<Any?>) {
		if (results.contains(node)) return
		// visited holds only the nodes on the current path, because each is removed after its
		// dependencies are added; meeting one again means a cycle, while a shared dependency
		// reached twice is caught by the results check above.
		if (visited.contains(node)) {
			throw RuntimeException("This graph contains cyclic dependencies")
		}
		visited.add(node)
		val items = (second as SimpleArrayMap<Any?, Any?>).get(node) as ArrayList<Any?>?
		if (items != null) {
			for (i in 0 until items.size) {
				addSortedDependencies(items[i], results, visited)
			}
		}
		visited.remove(node)
		// A node is added only after all its dependencies, so for A needing B and C, and B needing
		// C, the order is C, B, A. Recursion depth equals the longest dependency chain.
		results.add(node)
	}

	override fun get(): Any {
		when (this.kind) {
			3 -> {
				val executor = (first as Provider<*>).get() as Executor
				val eventStore = (second as Provider<*>).get() as EventStore
				val workScheduler = (third as Provider<*>).get() as WorkScheduler
				val guard = (fourth as Provider<*>).get() as SynchronizationGuard
				return WorkInitializer_Factory.newInstance(executor, eventStore, workScheduler, guard)
			}
			else -> {
				// The Firebase sessions components of the other kinds are not served; the provider
				// fails as their missing component would.
				throw IllegalStateException("Firebase sessions are not available")
			}
		}
	}

	/**
	 * 기능목적 초기 데이터 읽기 후 메모리 캐시 갱신
	 */
	suspend fun doRun() {
		// The data store that reads the initial data and fills its memory cache is not served;
		// the init tasks held in third are run in order instead.
		val initTasks = third as List<*>?
		if (initTasks != null) {
			for (task in initTasks) {
				(task as suspend () -> Unit)()
			}
		}
	}

	/**
	 * 기능목적 비동기형 실행 서비스
	 */
	@Synchronized
	fun ensureExecutorService() {
		if (first == null) {
			val name = "OkHttp Dispatcher" // the name okhttp keeps internal
			// Zero core threads with a SynchronousQueue: each task goes to an idle thread or
			// starts a new one, with no upper bound, and idle threads end after 60 seconds.
			first = ThreadPoolExecutor(
				0,
				Int.MAX_VALUE,
				60L,
				TimeUnit.SECONDS,
				SynchronousQueue<Runnable>(),
				okhttp3.internal.threadFactory(name, false)
			)
		}
	}

	/**
	 * 기능목적 활성 프래그먼트 조회
	 */
	fun findFragmentByWho(who: String): Fragment? {
		return (second as HashMap<String?, Fragment?>).get(who)
	}

	/**
	 * 기능목적 하위 프래그먼트까지 재귀 조회
	 */
	fun findFragmentRecursive(who: String): Fragment? {
		for (fragment in (second as HashMap<String?, Fragment?>).values) {
			if (fragment != null) {
				// A fragment matching who is returned as is; otherwise its child fragments are
				// searched, and the first hit wins.
				val found = if (who == whoOf(fragment)) fragment else findChild(fragment, who)
				if (found != null) {
					return found
				}
			}
		}
		return null
	}

	private fun findChild(parent: Fragment, who: String): Fragment? {
		if (!parent.isAdded) return null
		for (child in parent.childFragmentManager.fragments) {
			val found = if (who == whoOf(child)) child else findChild(child, who)
			if (found != null) return found
		}
		return null
	}

	/**
	 * 기능목적 실행 중 호출 종료 처리
	 */
	fun finishCall(call: RealCall) {
		val runningSyncCalls = fourth as ArrayDeque<Any?>
		synchronized(this) {
			// A call missing from the running sync calls throws AssertionError.
			if (!runningSyncCalls.remove(call)) {
				throw AssertionError("Call wasn't in-flight!")
			}
		}
		dispatchReadyCalls()
	}

	/**
	 * Wrappers are found by identity of the wrapped mode and reused; new ones are appended.
	 */
	fun obtainActionModeWrapper(mode: androidx.appcompat.view.ActionMode): ActionMode {
		return (third as SupportActionModeWrapper.CallbackWrapper).getActionModeWrapper(mode)
	}

	/**
	 * 기능목적 애니매이션 취소
	 */
	override fun onCancel() {
		// The animation is cleared and the view's pending transition is ended in its parent before
		// the operation is completed; the operation's completion is package-private in the served
		// fragment library, so a Runnable in third stands for it.
		val view: View = first as View
		view.clearAnimation()
		(second as ViewGroup).endViewTransition(view)
		(third as Runnable?)?.run()
		if (Log.isLoggable("FragmentManager", 2)) {
			Log.v("FragmentManager", "Animation from operation $fourth has been cancelled.")
		}
	}

	/**
	 * 기능목적 프래그먼트 목록 순회하여 활성 상태 프래그먼트만 선별
	 */
	fun getActiveFragments(): ArrayList<Fragment?> {
		val activeFragments = ArrayList<Fragment?>()
		for (fragmentStateManager in (second as HashMap<String?, Fragment?>).values) {
			if (fragmentStateManager != null) {
				activeFragments.add(fragmentStateManager)
			}
		}
		return activeFragments
	}

	/**
	 * 기능목적 프래그먼트 목록 순회하여 활성 상태 프래그먼트 별 목록 형성
	 */
	fun getActiveFragmentList(): ArrayList<Fragment?> {
		val activeFragments = ArrayList<Fragment?>()
		for (fragmentStateManager in (second as HashMap<String?, Fragment?>).values) {
			if (fragmentStateManager != null) {
				activeFragments.add(fragmentStateManager)
			} else {
				activeFragments.add(null)
			}
		}
		return activeFragments
	}

	/**
	 * 설명목적 스캔 데이터 타입과 글자 수를 설명 문자열로 변환
	 */
	fun describeScanData(context: Context): String {
		val scanResultType = first as ScanResultType?
		var type: String? = null
		// Barcodes are labelled by data type and other results by result type; a null result type
		// throws.
		if (scanResultType == ScanResultType.BARCODE) {
			// 기능목적 바코드인 경우 데이터 타입 이름 사용
			type = (second as ScanResultDataType).getLabel(context)
		} else {
			type = scanResultType!!.getLabel(context)
		}
		val length = context.getString(
			R.string.fragment_scan_view__edit_tvScanData_numChars,
			(third as String).length
		)
		// With no type label, only the character count is returned.
		return if (!TextUtils.isEmpty(type)) {
			"$type, $length"
		} else length
	}

	/**
	 * 기능목적 프래그먼트 목록 복사
	 */
	fun getFragmentsSnapshot(): List<Fragment> {
		// An empty list returns without taking the lock.
		if ((first as ArrayList<Fragment?>).isEmpty()) {
			return emptyList()
		}
		// The copy is taken under the same lock used by addFragment, so callers iterate without
		// holding it.
		synchronized(first as ArrayList<Fragment?>) {
			return ArrayList<Fragment?>(first as ArrayList<Fragment?>) as List<Fragment>
		}
	}

	override fun toString(): String {
		when (this.kind) {
			20 -> {
				// Output has the form "ClassName{header=..., payload=...}".
				return Objects.toStringHelper(this).add("header", first).add("payload", second).toString()
			}
			else -> return super.toString()
		}
	}

	/**
	 * 설명목적 스캔 데이터를 16진수 문자열로 변환
	 */
	@Throws(UnsupportedEncodingException::class)
	fun encodeHexString(): String {
		val value = (fourth as ScanResultData?)?.value
		// A null or empty charset falls back to the default.
		var charset = if (TextUtils.isEmpty((fourth as ScanResultData?)?.charset)) {
			ScanResultData.DEFAULT_CHARSET
		} else {
			(fourth as ScanResultData?)?.charset
		}
		if (TextUtils.isEmpty(charset)) {
			charset = ScanResultData.DEFAULT_CHARSET
		}
		val bytes = if (value != null) (value as java.lang.String).getBytes(charset) else null
		val stringBuilder = StringBuilder()
		bytes?.let {
			var isFirst = true
			for (b in it) {
				if (isFirst) {
					isFirst = false
				}
				// Each byte becomes two uppercase hex digits, negative bytes included: bytes 0x41
				// and -1 give "41FF". A null value gives an empty string.
				stringBuilder.append(String.format("%02X", b))
			}
		}
		return stringBuilder.toString()
	}

	/**
	 * 기능목적 System ID정보 GET-IF
	 */
	fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
		val acquire = RoomSQLiteQuery.acquire(
			"SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?",
			2
		)
		val workSpecId = id.workSpecId
		// Parameters are 1-based; a null id is bound as SQL NULL.
		if (workSpecId == null) acquire.bindNull(1) else acquire.bindString(1, workSpecId)
		acquire.bindLong(2, id.generation.toLong())
		val workDatabase: WorkDatabase = first as WorkDatabase_Impl
		workDatabase.assertNotSuspendingTransaction()
		val query: Cursor = workDatabase.query(acquire, null)
		try {
			val columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "work_spec_id")
			val columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "generation")
			val columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "system_id")
			// Only the first matching row is read; no row gives null.
			if (query.moveToFirst()) {
				val string: String? =
					if (query.isNull(columnIndexOrThrow)) null else query.getString(
						columnIndexOrThrow
					)
				return SystemIdInfo(
					string!!,
					query.getInt(columnIndexOrThrow2),
					query.getInt(columnIndexOrThrow3)
				)
			}
			return null
		} finally {
			// The cursor is closed and the query released even when reading throws.
			query.close()
			acquire.release()
		}
	}

	/**
	 * 기능목적 인증토큰 가져오기
	 */
	@Throws(IOException::class, GoogleAuthException::class)
	fun fetchTokenWithRetry(): String? {
		return GoogleAuthUtil.getToken(
			first as Context,
			fourth as String,
			second as String
		)
	}

	fun <T : ViewModel> getOrCreateViewModel(modelClass: KClass<T>, key: String): T {
		// The served lifecycle library has no creation extras, and its store lookup is
		// package-private; its provider does the same lookup, and creates and stores a missing model.
		synchronized(fourth!!) {
			return ViewModelProvider(first as ViewModelStore, second as ViewModelProvider.Factory).get(key, modelClass.java)
		}
	}

	fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
		val workDatabase: WorkDatabase = first as WorkDatabase_Impl
		workDatabase.assertNotSuspendingTransaction()
		workDatabase.beginTransaction()
		// The insert is committed only if it returns without throwing; endTransaction otherwise
		// rolls it back.
		try {
			(second as EntityInsertionAdapter<SystemIdInfo>).insert(systemIdInfo)
			workDatabase.setTransactionSuccessful()
		} finally {
			workDatabase.endTransaction()
		}
	}

	/**
	 * The first two distinct names sit in second and third without a set; the set is built only
	 * for a third distinct name and seeded with both. For "a", "b", "a" the results are false,
	 * false, true; a following "c" creates {a, b, c} and returns false.
	 */
	fun isDuplicateName(name: String): Boolean {
		if (second == null) {
			second = name
			return false
		}
		if (name == second) {
			return true
		}
		if (third == null) {
			third = name
			return false
		}
		if (name == third) {
			return true
		}
		if (fourth == null) {
			fourth = HashSet<String>(16)
			(fourth as HashSet<String>).add(second as String)
			(fourth as HashSet<String>).add(third as String)
		}
		return !(fourth as HashSet<String>).add(name)
	}

	companion object {
		/**
		 * 기능목적 주어진 코드의 메세지 중 가장 늦은 시각의 메세지 선택
		 */
		@JvmStatic
		fun getLatestByCode(client: MultiPurposeHolder, messages: ArrayList<*>, messageCode: Int): Message? {
			val matching = ArrayList<Any?>()
			val iterator = messages.iterator()
			while (iterator.hasNext()) {
				val candidate = iterator.next()
				if ((candidate as Message).what == messageCode) {
					matching.add(candidate)
				}
			}
			val matchIterator = matching.iterator()
			var latest: Any?
			if (!matchIterator.hasNext()) {
				latest = null
			} else {
				latest = matchIterator.next()
				if (matchIterator.hasNext()) {
					var latestWhen = (latest as Message).getWhen()
					do {
						val next = matchIterator.next()
						val nextWhen = (next as Message).getWhen()
						// Only a strictly later time replaces the current pick, so on equal times
						// the earliest in the list wins; no matching message gives null.
						if (latestWhen < nextWhen) {
							latest = next
							latestWhen = nextWhen
						}
					} while (matchIterator.hasNext())
				}
			}
			return latest as Message?
		}

		/**
		 * 기능목적 스캔 결과의 지정 구간에서 표시용 객체 생성, 데이터가 없으면 null
		 */
		@JvmStatic
		fun fromScanResult(scanResult: ScanResult?, segmentIndex: Int): MultiPurposeHolder? {
			if (scanResult != null) {
				val segments = scanResult.data
				// A missing segment list or an index past its end gives null.
				if (segmentIndex < (segments?.size ?: 0)) {
					val resultType = scanResult.type
					val type = if (resultType == null) ScanResultType.UNKNOWN else resultType
					val segment = segments[segmentIndex]
					if (segment != null) {
						val items = segment.results
						// At least one item must be non-null for a holder to be built.
						if ((items?.size ?: 0) > 0) {
							var hasItem = false
							if (items != null) {
								for (item in items) {
									hasItem = item != null
									if (hasItem) {
										break
									}
								}
							}
							if (hasItem) {
								val text = BarcodeNameHelper.toDataString(segment)
								val currentItems = segment.results
								val firstItem = currentItems[0]
								// The data type is taken from the first item only when there is
								// exactly one item; with several it is UNKNOWN.
								val dataType = if ((currentItems?.size ?: 0) == 1) firstItem.type else ScanResultDataType.UNKNOWN
								return MultiPurposeHolder(type, dataType, text, firstItem, 7)
							}
						}
					}
				}
			}
			return null
		}

		@JvmStatic
		fun resolveScannerAction(screen: ViewType?, button: ScanButton?): BatchMode {
			// Only the scanner view with button handling enabled yields an action; every other
			// case is NONE.
			return if (screen == ViewType.SCANNER_VIEW && AppConfiguration.getInstance().scannerSettings.active) {
				resolveButtonType(screen, button).batchMode
			} else {
				BatchMode.NONE
			}
		}

		/**
		 * 기능목적 하드웨어 버튼은 화면에 따라 대응 버튼으로 치환 후 설정된 동작 조회
		 */
		@JvmStatic
		fun resolveButtonType(screen: ViewType?, button: ScanButton?): ScannerType {
			// A hardware button is treated as software button 1 on the scanner view and as the
			// barcode scanner button on other screens before the setting is read.
			val effectiveButton = if (button == ScanButton.HardwareButton) {
				if (screen == ViewType.SCANNER_VIEW) ScanButton.SoftwareButton1 else ScanButton.BarcodeScannerButton
			} else {
				button
			}
			return AppConfiguration.getInstance().scannerSettings.getScannerInfo(effectiveButton)
		}
	}
}
