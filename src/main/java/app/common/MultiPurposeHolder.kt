package app.common

import app.dispatch.ChannelHolder
import a2.AccessibilityCompat
import app.dispatch2.MetadataBuffer
import app.dispatch2.MetadataItem
import app.net.RequestHandler
import app.config.AppSettings
import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.device.PathUtils
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LegacySavedStateHandleController
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.viewpager2.widget.ViewPager2
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.pool.ObjectPool
import b2.AccessibilityActionCompat
import b3.MetadataList
import app.scan.ui.WorkInitializer
import app.scan.ui.WorkScheduler
import app.dialog.PasswordBehavior
import app.dialog.PasswordMode
import c5.ColumnHeaderAdapter
import c5.RowHeaderAdapter
import c6.EventStore
import com.evrencoskun.tableview.TableView
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.api.client.util.ClassInfo
import com.milerio.android.bluescanner.AlertDateHolder
import com.milerio.android.bluescanner.office.R
import d6.SynchronizationGuard
import app.hardware.ButtonAction
import app.hardware.ScannerScreen
import app.hardware.TriggerButton
import app.hardware.ViewAction
import ea.ResultConsumer
import ea.SignInResult
import ea.SignInResultListener
import ec.FirebaseSessions
import ec.MessageSendAction
import ec.SendMessagesTask
import ec.SessionLifecycleServiceBinder
import f5.TableListener
import app.listeners.LoaderDelegate
import fk.CompletionListener
import g3.Fragment
import g3.FragmentStateManager
import g3.FragmentStateManagerHolder
import g3.FragmentTransitionStore
import g6.AuthServiceCall
import g6.GoogleAuthException
import g6.GoogleAuthUtil
import app.inject.ComponentFactory
import app.inject.InstanceFactory
import hc.SessionsSettings
import app.scan2.ResultCallback
import hk.CompletionHandler
import hk.CoroutineBuilders
import hk.IncompleteState
import hk.Job
import hk.JobKey
import hk.JobSupport
import hk.LockHolder
import hk.TaskScope
import java.io.Closeable
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.nio.ByteBuffer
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
import app.scan3.ScanResult
import app.scan3.ScanResultData
import app.scan3.ScanResultDataType
import app.scan3.ScanResultType
import kotlin.reflect.KClass
import l3.CreationExtras
import l3.MutableCreationExtras
import app.inject.Provider
import o.ActionModeWrapper
import p.MenuBuilder
import p.MenuItemWrapper
import p.MenuWrapper
import pk.ActorCompletion
import pk.MutexFactory
import pk.MutexImpl
import app.scan.datawedge.BarcodeNameHelper
import app.scan.datawedge.ChannelFactory
import qj.CoroutineContext
import app.util.CursorUtils
import app.util.PreconditionChecks
import app.scan4.Dispatcher
import app.adapter.GoogleAccountManager
import s2.DataState
import s2.InitDataBlock
import s2.SuspendContinuation
import s2.TaskRepository
import app.calendar.LinkedHashMapHolder
import sk.ThreadFactory
import sk.ThreadState
import t1.SupportMenuItem
import t3.RoomSQLiteQuery
import ta.FirebaseApp
import vk.RealCall
import w1.CancelListener
import wb.FirebaseInstallationsApi
import x5.ProviderFactory
import y0.ArrayMap
import y0.LongSparseArray
import y0.MenuWrapperMap

/**
 * 기능목적 다목적 객체 저장용 객체 집합
 */
open class MultiPurposeHolder : SignInResultListener, ProviderFactory, ComponentFactory, CancelListener, AuthServiceCall {
	constructor(dummy: Int, flag: Boolean) {
		kind = dummy
	}
	constructor(scope: TaskScope, onComplete: CompletionListener?, consumeMessage: TaskRepository?) {
		kind = 29
		first = scope
		second = consumeMessage
		third = ChannelFactory.channel(2147483647, null, 6)
		fourth = ChannelHolder(26)
		// If the scope has a parent job, its completion invokes the handler with onComplete and
		// this holder.
		val parent = scope.coroutineContext.get(JobKey) as Job?
		if (parent != null) {
			val handler = ActorCompletion(2, onComplete, this)
			(parent as JobSupport).invokeOnCompletion(false, true, CompletionHandler(handler))
		}
	}
	constructor (typeface: Typeface?, metadataList: MetadataList) {
		kind = 1
		fourth = typeface
		first = metadataList
		third = MetadataBuffer(1024)
		// 기능목적 flatbuffer 벡터 길이 읽기
		val listOffset = metadataList.offset(6)
		val listLength: Int
		// An offset of 0 means the field is absent, so the list counts as empty and no chars are
		// allocated.
		if (listOffset != 0) {
			val vectorPos = listOffset + metadataList.bbPos
			// The int stored at the field is an offset from that same position; the vector starts
			// there and its first int is the element count.
			val vectorStart = (metadataList.bb as ByteBuffer).getInt(vectorPos) + vectorPos
			listLength = (metadataList.bb as ByteBuffer).getInt(vectorStart)
		} else {
			listLength = 0
		}
		second = CharArray(listLength * 2)
		val countOffset = metadataList.offset(6)
		val count: Int
		if (countOffset != 0) {
			val vectorPos = countOffset + metadataList.bbPos
			val vectorStart = (metadataList.bb as ByteBuffer).getInt(vectorPos) + vectorPos
			count = (metadataList.bb as ByteBuffer).getInt(vectorStart)
		} else {
			count = 0
		}
		for (index in 0 until count) {
			val metadataItem = MetadataItem(this, index)
			val table = metadataItem.getMetadataItem()
			val idOffset = table.offset(4)
			val codepoint = if (idOffset != 0) (table.bb as ByteBuffer).getInt(idOffset + table.bbPos) else 0
			Character.toChars(codepoint, second as CharArray, index * 2)
			// The codepoints length must be at least 1 because the buffer entry ends at index
			// length - 1.
			PreconditionChecks.checkArgument("invalid metadata codepoint length", metadataItem.getCodepointsLength() > 0)
			(third as MetadataBuffer).put(metadataItem, 0, metadataItem.getCodepointsLength() - 1)
		}
	}
	constructor(factory: ViewModelStore, def: ViewModelProvider.Factory, state: CreationExtras) {
		kind = 22
		first = factory
		second = def
		third = state
		fourth = LinkedHashMapHolder()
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
		fourth = MessageSendAction(0, this)
	}
	constructor(id: TableView, context: Int) {
		kind = context
		// Kind 14 only stores the view and its child views; every other kind registers a listener
		// and keeps the two header adapters.
		if (context != 14) {
			val listener = TableListener(this)
			val manager = id.M
			// The listener list is created on first use.
			if (manager.listeners == null) {
				manager.listeners = ArrayList()
			}
			manager.listeners.add(listener)
			first = id.q.adapter as ColumnHeaderAdapter?
			second = id.L.adapter as RowHeaderAdapter?
			return
		}
		// 기능목적 테이블 뷰와 하위 뷰 참조 저장
		second = id.c()
		third = id.f()
		fourth = id.d()
		first = id
		return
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
		third = ArrayList<Any?>()
		fourth = MenuWrapperMap<Any?, Any?>(0)
	}
	constructor(host: AlertDateHolder?, mode: FragmentActivity?, dateHint: Date?, callback: ResultCallback?) {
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
	constructor(scope: SuspendContinuation?, task: List<Any?>) {
		fourth = scope
		kind = 28
		first = MutexFactory.create()
		val lock1 = LockHolder(true)
		lock1.initParentJob(null)
		second = lock1
		// The list is copied, so later changes to the caller's list do not affect doRun.
		third = task.toList()
	}
	constructor(context: ResultConsumer, parameterTypes: java.lang.StringBuilder?) {
		kind = 10
		val consumerClass = context::class.java
		fourth = Arrays.asList<Type>(consumerClass)
		val classInfo = ClassInfo.of(consumerClass, true)
		third = classInfo
		second = parameterTypes
		first = Node(context)
	}
	constructor(recyclerView: ViewPager2?) {
		kind = 19
		fourth = recyclerView
		first = Dispatcher(19, this)
		second = ListenerHolder(19, this)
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
				first = ObjectPool<Any?>(10)
				second = MenuWrapperMap<Any?, Any?>(0)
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
		second = SystemIdInfoStore(db, 2)
		third = SystemIdInfoStatement(db, 0)
		fourth = SystemIdInfoStatement(db, 1)
	}

	/**
	 * 기능목적 프래그먼트 추가
	 */
	fun addActiveFragment(manager: FragmentStateManager) {
		val fragment: Fragment = manager.fragment
		val who: String? = fragment.who
		// An active entry for the same who is kept and the new manager is ignored.
		if ((second as HashMap<String?, FragmentStateManager?>)[who] != null) {
			return
		}
		(second as HashMap<String?, FragmentStateManager?>).put(
			fragment.who, manager
		)
		// A retain change made while detached is applied to the retained set once, then the flag
		// is cleared so it is not applied again.
		if (fragment.retainInstanceChangedWhileDetached) {
			if (fragment.retainInstance) {
				(fourth as FragmentTransitionStore).addRetainedFragment(fragment)
			} else {
				(fourth as FragmentTransitionStore).removeRetainedFragment(fragment)
			}
			fragment.retainInstanceChangedWhileDetached = false
		}
		if (Log.isLoggable("FragmentManager", 2)) {
			Log.v("FragmentManager", "Added fragment to active set $fragment")
		}
		return
	}

	/**
	 * 기능함께 프래그먼트 제거
	 */
	fun removeActiveFragment(manager: FragmentStateManager) {
		val fragment: Fragment = manager.fragment
		if (fragment.retainInstance) {
			(fourth as FragmentTransitionStore).removeRetainedFragment(fragment)
		}
		// The entry is set to null instead of removed, so the key stays; getActiveFragments skips
		// these nulls while getActiveFragmentList returns them as null entries. The log line runs
		// only if a non-null manager was there.
		if ((second as HashMap<String?, FragmentStateManager?>).put(fragment.who, null) != null) {
			if (Log.isLoggable("FragmentManager", 2)) {
				Log.v("FragmentManager", "Removed fragment from active set $fragment")
			}
		}
	}

	/**
	 * 기능목적 액션모드 실행
	 */
	fun onMenuItemClicked(mode: LoaderDelegate, item: MenuItem): Boolean {
		val wrapper: ActionModeWrapper = obtainActionModeWrapper(mode)
		val menu = MenuItemWrapper(
			second as Context,
			item as SupportMenuItem
		)
		return (first as ActionMode.Callback).onActionItemClicked(wrapper, menu)
	}

	/**
	 * 기능목적 액션메뉴 생성
	 */
	fun createActionMenu(mode: LoaderDelegate, menu: MenuBuilder): Boolean {
		val wrapper: ActionModeWrapper = obtainActionModeWrapper(mode)
		// Menu wrappers are cached per MenuBuilder so the callback sees the same Menu object on
		// each call for that menu.
		var menu0  = (fourth as MenuWrapperMap<Any?, Any?>).get(menu) as Menu?
		if (menu0 == null) {
			menu0  = MenuWrapper(second as Context, menu)
			(fourth as MenuWrapperMap<Any?, Any?>).put(menu, menu0)
		}
		return (first as ActionMode.Callback).onCreateActionMode(wrapper, menu0)
	}

	/**
	 * 설명목적 대기 중인 호출 실행 처리
	 */
	fun dispatchReadyCalls() {
		ThreadState.EMPTY_BYTES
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
		val didRun = second as LockHolder
		// This check runs without the lock; the same check repeats under the mutex because another
		// caller may have finished the run while this one waited.
		if (didRun.currentState() !is IncompleteState) {
			return
		}
		val mutex = first as MutexImpl
		mutex.lock()
		try {
			if (didRun.currentState() !is IncompleteState) {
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
		CoroutineBuilders.launch(
			CoroutineBuilders.scopeOf(first as CoroutineContext),
			SendMessagesTask(this, queuedMessages, null)
		)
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
		AccessibilityCompat.removeAction(android.R.id.accessibilityActionPageLeft, host)
		AccessibilityCompat.notifyAccessibilityStateChanged(0, host)
		AccessibilityCompat.removeAction(android.R.id.accessibilityActionPageRight, host)
		AccessibilityCompat.notifyAccessibilityStateChanged(0, host)
		AccessibilityCompat.removeAction(android.R.id.accessibilityActionPageUp, host)
		AccessibilityCompat.notifyAccessibilityStateChanged(0, host)
		AccessibilityCompat.removeAction(android.R.id.accessibilityActionPageDown, host)
		AccessibilityCompat.notifyAccessibilityStateChanged(0, host)
		if (host.mRecyclerView.adapter == null) {
			return
		}
		var itemCount = host.mRecyclerView.adapter!!.itemCount
		if (itemCount == 0) {
			return
		}
		if (!host.mUserInputEnabled) {
			return
		}
		val orientation = host.orientation
		if (orientation == 0) {
			// Layout direction 1 is right-to-left, where moving forward means paging left.
			val isRtl = host.mLayoutManager.layoutDirection == 1
			backwardAction = if (isRtl) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
			forwardAction = if (isRtl) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
		} else {
			backwardAction = android.R.id.accessibilityActionPageUp
			forwardAction = android.R.id.accessibilityActionPageDown
		}
		// Forward is offered only before the last page and backward only after the first; with 3
		// items and current item 2, only backward is added.
		if (host.mCurrentItem < itemCount - 1) {
			AccessibilityCompat.replaceAccessibilityAction(host, AccessibilityActionCompat(forwardAction, null as String?), null, first as Dispatcher)
		}
		if (host.mCurrentItem > 0) {
			AccessibilityCompat.replaceAccessibilityAction(host, AccessibilityActionCompat(backwardAction, null as String?), null, second as ListenerHolder)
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
		fragment.added = true
		return
	}

	/**
	 * 기능목적 authAPI 호출하여 인증토큰 획득
	 */
	@Throws(RemoteException::class, GoogleAuthException::class, IOException::class)
	override fun fetchAuthToken(binder: IBinder?): Any {
		com.google.android.gms.internal.auth.n0_2.e
		// 기능목적 stub을 생성하여 GMS 호출
		val service: com.google.android.gms.internal.auth.v0_2?
		if (binder == null) {
			service = null
		} else {
			val localInterface = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService")
			service = if (localInterface is com.google.android.gms.internal.auth.v0_2) {
				localInterface
			} else {
				com.google.android.gms.internal.auth.z_2(binder, "com.google.android.auth.IAuthManagerService", 0)
			}
		}
		val authManager: com.google.android.gms.internal.auth.a_2 =
			service as com.google.android.gms.internal.auth.z_2
		val parcel = Parcel.obtain()
		// The parcel is written as interface token, account, scope string, options bundle; the
		// service reads in this order, and 5 is the transaction code sent.
		parcel.writeInterfaceToken(authManager.f)
		com.google.android.gms.internal.auth.l_2.b(parcel, first as Account?)
		parcel.writeString(second as String?)
		com.google.android.gms.internal.auth.l_2.b(parcel, third as Bundle?)
		val transact: Parcel = authManager.q(parcel, 5)
		val bundle = com.google.android.gms.internal.auth.l_2.a(transact, Bundle.CREATOR) as Bundle?
		transact.recycle()
		// A null reply bundle becomes an IOException instead of reaching the token parsing.
		if (bundle == null) {
			throw IOException("Service call returned null")
		}
		return GoogleAuthUtil.tokenFromBundle(fourth as Context, bundle)
	}

	fun resetFields() {
		first = ScannerScreen.UNDEFINED
		second = TriggerButton.Undefined
		third = ButtonAction.NONE
		fourth = ViewAction.NONE
	}

	override fun onSignInResult(signInResult: SignInResult) {
		val handler = RequestHandler(this)
		signInResult.primaryHandler = handler
		signInResult.fallbackHandler = handler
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
		val items = (second as MenuWrapperMap<Any?, Any?>).get(node) as ArrayList<Any?>?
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
				val workScheduler = (third as Node).get() as WorkScheduler
				val guard = (fourth as Provider<*>).get() as SynchronizationGuard
				return WorkInitializer(executor, eventStore, workScheduler, guard)
			}
			11 -> {
				val app = (first as InstanceFactory<*>).instance as FirebaseApp
				val settings = (second as Provider<*>).get() as SessionsSettings
				val backgroundContext = (third as InstanceFactory<*>).instance as CoroutineContext
				val binder = (fourth as Provider<*>).get() as SessionLifecycleServiceBinder
				return FirebaseSessions(app, settings, backgroundContext, binder)
			}
			else -> {
				val app = (first as InstanceFactory<*>).instance as FirebaseApp
				val blockingContext = (second as InstanceFactory<*>).instance as CoroutineContext
				val backgroundContext = (third as InstanceFactory<*>).instance as CoroutineContext
				val installations = (fourth as InstanceFactory<*>).instance as FirebaseInstallationsApi
				return SessionsSettings(app, blockingContext, backgroundContext, installations)
			}
		}
	}

	/**
	 * 기능목적 초기 데이터 읽기 후 메모리 캐시 갱신
	 */
	suspend fun doRun() {
		val initTasks = third as List<*>?
		val store = fourth as SuspendContinuation
		val data: DataState
		// With no init tasks the data is read directly; otherwise it is read under the
		// coordinator's lock.
		if (initTasks == null || initTasks.isEmpty()) {
			data = SuspendContinuation.readDataOrHandleCorruption(store, false)
		} else {
			val coordinator = store.coordinator()
			data = coordinator.lock(InitDataBlock(store, this, null)) as DataState
		}
		(fourth as SuspendContinuation).inMemoryCache.tryUpdate(data)
	}

	/**
	 * 기능목적 비동기형 실행 서비스
	 */
	@Synchronized
	fun ensureExecutorService() {
		if (first == null) {
			val name = "${ThreadState.clientName} Dispatcher"
			// Zero core threads with a SynchronousQueue: each task goes to an idle thread or
			// starts a new one, with no upper bound, and idle threads end after 60 seconds.
			first = ThreadPoolExecutor(
				0,
				Int.MAX_VALUE,
				60L,
				TimeUnit.SECONDS,
				SynchronousQueue<Runnable>(),
				ThreadFactory(name, false)
			)
		}
	}

	/**
	 * 기능목적 활성 프래그먼트 조회
	 */
	fun findFragmentByWho(who: String): Fragment? {
		val f = (second as HashMap<String?, FragmentStateManager?>).get(who)
		if (f != null) {
			return f.fragment
		}
		return null
	}

	/**
	 * 기능목적 하위 프래그먼트까지 재귀 조회
	 */
	fun findFragmentRecursive(who: String): Fragment? {
		for (manager in (second as HashMap<String?, FragmentStateManager?>).values) {
			if (manager != null) {
				var fragment: Fragment? = manager.fragment
				// A fragment matching who is returned as is; otherwise its child fragment manager
				// is searched, and the first hit wins.
				if (who != fragment!!.who) {
					fragment = fragment.childFragmentManager.fragmentStore.findFragmentRecursive(who)
				}
				if (fragment != null) {
					return fragment
				}
			}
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
	fun obtainActionModeWrapper(mode: LoaderDelegate): ActionModeWrapper {
		val wrappers = third as ArrayList<Any?>
		for (i in 0 until wrappers.size) {
			val wrapper = wrappers[i] as ActionModeWrapper?
			if (wrapper != null && wrapper.wrappedMode === mode) {
				return wrapper
			}
		}
		val wrapper = ActionModeWrapper(second as Context, mode)
		wrappers.add(wrapper)
		return wrapper
	}

	/**
	 * 기능목적 애니매이션 취소
	 */
	override fun cancelAnimation() {
		// The animation is cleared and the view's pending transition is ended in its parent before
		// the operation is completed.
		val view: View = first as View
		view.clearAnimation()
		(second as ViewGroup).endViewTransition(view)
		(third as FragmentStateManagerHolder).complete()
		if (Log.isLoggable("FragmentManager", 2)) {
			Log.v("FragmentManager", "Animation from operation $fourth has been cancelled.")
		}
	}

	/**
	 * 기능목적 프래그먼트 목록 순회하여 활성 상태 프래그먼트만 선별
	 */
	fun getActiveFragments(): ArrayList<FragmentStateManager?> {
		val activeFragments = ArrayList<FragmentStateManager?>()
		for (fragmentStateManager in (second as HashMap<String?, FragmentStateManager?>).values) {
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
		for (fragmentStateManager in (second as HashMap<String?, FragmentStateManager?>).values) {
			if (fragmentStateManager != null) {
				activeFragments.add(fragmentStateManager.fragment)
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
			PathUtils.join(type, ", ", length)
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
				val clsName = javaClass.simpleName  //기능목적 class name
				val rootNode = Node(13) //초기화
				val headerNode = Node(13)
				rootNode.third = headerNode
				headerNode.second = first as JsonWebSignature.Header?
				headerNode.first = "header"
				val payloadNode = Node(13)
				headerNode.third = payloadNode
				payloadNode.second = second as JsonWebToken.Payload?
				payloadNode.first = "payload"
				val keyValueSeparator = "="
				// Output has the form "ClassName{header=..., payload=...}".
				val sb = StringBuilder(32).append(clsName).append('{')
				var currentNode = rootNode.third as Node?
				var separator = ""
				while (currentNode != null) {
					sb.append(separator)
					val name = currentNode.first as String?
					if (name != null) {
						sb.append(name).append(keyValueSeparator)
					}
					sb.append(currentNode.second)
					currentNode = currentNode.third as Node?
					separator = ", "
				}
				return sb.append('}').toString()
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
			2,
			"SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?"
		)
		val workSpecId = id.workSpecId
		// Parameters are 1-based; a null id is bound as SQL NULL.
		if (workSpecId == null) acquire.bindNull(1) else acquire.bindString(1, workSpecId)
		acquire.bindLong(2, id.generation.toLong())
		val workDatabase: WorkDatabase = first as WorkDatabase_Impl
		workDatabase.assertNotSuspendingTransaction()
		val query: Cursor = workDatabase.query(acquire, null)
		try {
			val columnIndexOrThrow = CursorUtils.getColumnIndexOrThrow(query, "work_spec_id")
			val columnIndexOrThrow2 = CursorUtils.getColumnIndexOrThrow(query, "generation")
			val columnIndexOrThrow3 = CursorUtils.getColumnIndexOrThrow(query, "system_id")
			// Only the first matching row is read; no row gives null.
			if (query.moveToFirst()) {
				val string: String? =
					if (query.isNull(columnIndexOrThrow)) null else query.getString(
						columnIndexOrThrow
					)
				return SystemIdInfo(
					string,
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
	fun fetchToken(): String? {
		return GoogleAuthUtil.getToken(
			first as Context,
			fourth as String?,
			second as String?
		)
	}

	fun <T : ViewModel> getOrCreateViewModel(modelClass: KClass<T>, key: String): T {
		var viewModel: ViewModel?
		synchronized(fourth as LinkedHashMapHolder) {
			// Lookup and creation happen under the holder's lock, so two callers with the same key
			// get the same instance.
			viewModel = (first as ViewModelStore).map.get(key)
			if (modelClass.isInstance(viewModel)) {
				val factory = second as ViewModelProvider.Factory
				if (factory is SavedStateViewModelFactory) {
					val lifecycle = factory.lifecycle
					if (lifecycle != null) {
						LegacySavedStateHandleController.attachHandleIfNeeded(
							viewModel!!, factory.savedStateRegistry!!, lifecycle
						)
					}
				}
			} else {
				val extras = MutableCreationExtras(third as CreationExtras)
				// The key is added to the extras so the factory can read which key it is creating
				// for.
				extras.map.put(ViewModelProvider.VIEW_MODEL_KEY, key)
				val factory = second as ViewModelProvider.Factory
				// Factories that lack the newer create overload throw AbstractMethodError, so each
				// older overload is tried in turn.
				viewModel =
					try {
						factory.create(modelClass, extras)
					} catch (e: AbstractMethodError) {
						try {
							factory.create(modelClass.java, extras)
						} catch (e1: AbstractMethodError) {
							factory.create(modelClass.java)
						}
					}
				// add the same viewModel for the same key to the cache
				val prev = (first as ViewModelStore).map.put(key, viewModel!!)
				// A model already stored under this key is replaced, and i() is called on the one
				// replaced.
				prev?.i()
			}
		}
		return viewModel as T
	}

	fun insertSystemIdInfo(systemIdInfo: SystemIdInfo) {
		val workDatabase: WorkDatabase = first as WorkDatabase_Impl
		workDatabase.assertNotSuspendingTransaction()
		workDatabase.beginTransaction()
		// The insert is committed only if it returns without throwing; endTransaction otherwise
		// rolls it back.
		try {
			(second as SystemIdInfoStore).insert(systemIdInfo)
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
				val segments = scanResult.segments
				// A missing segment list or an index past its end gives null.
				if (segmentIndex < (segments?.size ?: 0)) {
					val resultType = scanResult.type
					val type = if (resultType == null) ScanResultType.UNKNOWN else resultType
					val segment = segments[segmentIndex]
					if (segment != null) {
						val items = segment.items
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
								val currentItems = segment.items
								val firstItem = currentItems[0]
								// The data type is taken from the first item only when there is
								// exactly one item; with several it is UNKNOWN.
								val dataType = if ((currentItems?.size ?: 0) == 1) firstItem.dataType else ScanResultDataType.UNKNOWN
								return MultiPurposeHolder(type, dataType, text, firstItem, 7)
							}
						}
					}
				}
			}
			return null
		}

		@JvmStatic
		fun resolveViewAction(screen: ScannerScreen?, button: TriggerButton?): ViewAction {
			// Only the scanner view with button handling enabled yields an action; every other
			// case is NONE.
			return if (screen == ScannerScreen.SCANNER_VIEW && AppSettings.getInstance().buttonConfig.enabled) {
				resolveButtonAction(screen, button).viewAction()
			} else {
				ViewAction.NONE
			}
		}

		/**
		 * 기능목적 하드웨어 버튼은 화면에 따라 대응 버튼으로 치환 후 설정된 동작 조회
		 */
		@JvmStatic
		fun resolveButtonAction(screen: ScannerScreen?, button: TriggerButton?): ButtonAction {
			// A hardware button is treated as software button 1 on the scanner view and as the
			// barcode scanner button on other screens before the setting is read.
			val effectiveButton = if (button == TriggerButton.HardwareButton) {
				if (screen == ScannerScreen.SCANNER_VIEW) TriggerButton.SoftwareButton1 else TriggerButton.BarcodeScannerButton
			} else {
				button
			}
			return AppSettings.getInstance().buttonConfig.actionFor(effectiveButton)
		}
	}
}
