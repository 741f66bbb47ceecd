/*
 * Runs the catalog app's one Compose screen. onCreate records the audience, reads a catalog id
 * from the launch intent and shows Hub. Hub keeps navigation and overlay flags in Compose state
 * and starts from the cached or packaged catalog. It refreshes that catalog on a worker thread at
 * start, on every resume and on a timer, and publishes results on the UI thread. The activity
 * methods turn UI callbacks into intents for links, sharing, support and APK installs, and report
 * failures with a toast.
 */
package com.lorvabex.app

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.net.URI
import kotlin.concurrent.thread
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
  /**
   * Backed by Compose state so that setting it in onCreate or onNewIntent recomposes Hub and
   * restarts the effect that consumes it.
   */
  private var notificationTarget: String?
    get() = notificationTargetState.value
    set(value) { notificationTargetState.value = value }
  private val notificationTargetState = mutableStateOf<String?>(null)
  /**
   * Created on first use and shared by every admin overlay, so they all talk through one gateway
   * instance.
   */
  private val adminGateway by lazy { HttpAdminGateway(this) }
  /**
   * Obtained as a ViewModel so download progress outlives configuration changes of this activity.
   */
  private val apkDownloads by lazy { ViewModelProvider(this)[ApkDownloads::class.java] }

  private val website get() = publicHttps("")

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent); notificationTarget = intent.getStringExtra("catalogAppId")
  }

  private val catalogEndpoint get() = publicHttps("https://catalog-staging.example/v1/catalog")
    ?: adminApiUrl("")?.let { "$it/v1/catalog" }
    ?: website?.let { base -> publicHttps(URI(base.trimEnd('/') + "/").resolve("apps.json").toString()) }

  /**
   * Runs when prepareInstall hands back the file. It does nothing if the activity is finishing or
   * destroyed by then. If install permission is missing it only opens the settings page, so the
   * user has to tap Install again.
   */
  private fun installApk(id: String, spec: ApkSpec) = apkDownloads.prepareInstall(id, spec) { file ->
    if (!isFinishing && !isDestroyed) runCatching {
      if (!packageManager.canRequestPackageInstalls()) {
        startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName")))
        Toast.makeText(this, "Allow installation for Premium Hub, then return and tap Install APK again.", Toast.LENGTH_LONG).show()
      } else {
        // The authority must match a FileProvider declared for this package. getUriForFile throws
        // if the file lies outside that provider's paths, and runCatching turns that into the
        // failure toast.
        val uri = FileProvider.getUriForFile(this, "$packageName.apk-files", file)
        // The read grant lets the package installer open the content URI without file access of
        // its own.
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
      }
    }.onFailure { Toast.makeText(this, "Android could not open installation settings or the package installer.", Toast.LENGTH_LONG).show() }
  }

  /**
   * Returns null and does nothing when the URL is not a public https address. A missing browser
   * shows a toast instead of crashing.
   */
  fun open(url: String) = publicHttps(url)?.let {
    runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)).addCategory(Intent.CATEGORY_BROWSABLE)) }
      .onFailure { Toast.makeText(this, "No browser is available to open this link.", Toast.LENGTH_LONG).show() }
  }

  fun share() {
    val text = if (website == null) "Premium Hub — Android app catalog. Community: https://t.me/example_community" else "Premium Hub — explore the app catalog: $website"
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share Premium Hub"))
  }

  fun shareEarningWebsite(item: EarningWebsite) {
    // Items whose URL fails publicHttps are skipped silently.
    val link = publicHttps(item.url) ?: return
    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "${item.name}\n$link"), "Share website"))
  }

  fun openSupportChat() {
    // The lambda is the launcher handed to launchSupportChat. A non-null package pins the intent
    // to that app, and it reports whether startActivity succeeded. The toast appears only when
    // launchSupportChat returns false.
    if (!launchSupportChat { url, packageName ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        packageName?.let(intent::setPackage)
        runCatching { startActivity(intent) }.isSuccess
      }) Toast.makeText(this, "Unable to open support. Check the Telegram link or install a browser or Telegram app.", Toast.LENGTH_LONG).show()
  }

  fun openEarningChannel() {
    val destination = earningChannelUrl("https://t.me/example_rewards")
    // A null destination stops here, before any launch is attempted.
    if (destination == null) {
      val message = if ("https://t.me/example_rewards".isBlank()) "The Earning channel link has not been configured yet." else "The Earning channel link is invalid."
      Toast.makeText(this, message, Toast.LENGTH_LONG).show(); return
    }
    if (!launchEarningChannel(destination) { url, packageName ->
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        packageName?.let(intent::setPackage)
        runCatching { startActivity(intent) }.isSuccess
      }) Toast.makeText(this, "No Telegram app or browser is available to open this link.", Toast.LENGTH_LONG).show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Only the launch intent is read here; intents delivered later reach notificationTarget
    // through onNewIntent.
    super.onCreate(savedInstanceState); recordAudience(applicationContext); notificationTarget = intent.getStringExtra("catalogAppId")
    enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.TRANSPARENT))
    setContent { LorvaBexTheme { Hub() } }
  }

  @Composable private fun Hub() {
    // Plain remember, unlike the page and overlay flags, so the session and busy flag reset when
    // the activity is recreated.
    var adminSession by remember { mutableStateOf<AdminSession?>(null) }
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    var infoOpen by rememberSaveable { mutableStateOf(false) }
    var adminLoginOpen by rememberSaveable { mutableStateOf(false) }
    var catalogManagerOpen by rememberSaveable { mutableStateOf(false) }
    var deleteManagerOpen by rememberSaveable { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    // Kept as a Result; a missing or unparsable asset falls back to an empty list below.
    val packagedCatalog = remember { runCatching { assets.open("apps.json").bufferedReader().use { parseCatalog(it.readText()) } } }
    val cache = remember { CatalogCache(File(filesDir, "catalog.json")) }
    val cachedCatalog = remember { cache.load { parseCatalog(it) } }
    // The cached catalog, when present, takes precedence over the packaged one.
    var apps by remember { mutableStateOf(cachedCatalog?.let { parseCatalog(it) } ?: packagedCatalog.getOrDefault(emptyList())) }
    var refreshFailed by remember { mutableStateOf(false) }
    // A missing or unreadable approvals asset yields an empty map.
    val releaseApprovals = remember { runCatching { assets.open("release-downloads.json").bufferedReader().use { releaseApprovals(it.readText()) } }.getOrDefault(emptyMap()) }
    var page by rememberSaveable { mutableStateOf("Home") }
    var selectedCategory by rememberSaveable { mutableStateOf("All") }
    var searchQuery by rememberSaveable { mutableStateOf("") }
    var appId by rememberSaveable { mutableStateOf<String?>(null) }
    var earningOpen by rememberSaveable { mutableStateOf(false) }
    var notificationsOpen by rememberSaveable { mutableStateOf(false) }
    // A counter rather than a flag, so choosing Search again while already on it still signals a
    // new request.
    var searchRequest by rememberSaveable { mutableIntStateOf(0) }

    fun refresh() {
      // busy is read and written only on the UI thread, so overlapping triggers from start, resume
      // and the timer collapse into one request.
      val endpoint = catalogEndpoint ?: return; if (busy) return
      busy = true
      thread {
        val result = runCatching {
          // Rebuilt without the website fallback, so official is true only when the endpoint came
          // from the first two sources.
          val officialEndpoint = publicHttps("https://catalog-staging.example/v1/catalog") ?: adminApiUrl("")?.let { "$it/v1/catalog" }
          val official = endpoint == officialEndpoint
          val body = fetchCatalog(endpoint, official)
          val catalog = parseCatalog(body, official)
          // Checked against the previously cached body before saving. Any exception from fetching,
          // parsing, this check or saving fails the whole result, so apps and the cache stay as
          // they were.
          requireCatalogVersion(cache.load { parseCatalog(it) }, body)
          cache.save(body) { parseCatalog(it) }
          catalog
        }
        // State changes are posted to the UI thread. Failure keeps the current list and only sets
        // refreshFailed.
        runOnUiThread { result.onSuccess { apps = it; refreshFailed = false }; if (result.isFailure) refreshFailed = true; busy = false }
      }
    }

    // Admin screens start closed.
    LaunchedEffect(Unit) { adminLoginOpen = false; catalogManagerOpen = false; notificationsOpen = false }
    LaunchedEffect(menuOpen) { adminSession = null }
    // Drops the admin session once it expires.
    LaunchedEffect(adminSession) {
      val session = adminSession ?: return@LaunchedEffect
      // A non-positive delay returns at once, so an already expired session is dropped
      // immediately. A new session cancels the old wait.
      delay(session.expiresAtMillis - System.currentTimeMillis())
      adminSession = null
    }

    // Keeps the observer, registered once, calling the refresh closure from the latest
    // composition.
    val latestRefresh by rememberUpdatedState { refresh() }
    DisposableEffect(lifecycle) {
      val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) latestRefresh() }
      lifecycle.addObserver(observer)
      onDispose { lifecycle.removeObserver(observer) }
    }
    // At launch this and the first ON_RESUME can both fire; the busy guard drops whichever comes
    // second.
    LaunchedEffect(Unit) { if (catalogEndpoint != null) refresh() }
    // Periodic refresh while resumed; retries sooner after a failure.
    LaunchedEffect(refreshFailed) {
      while (true) {
        // Keyed on refreshFailed, so a change of outcome restarts the timer: 30 seconds after a
        // failure, 15 minutes (900,000 ms) after a success.
        delay(if (refreshFailed) 30_000L else 900_000L)
        if (catalogEndpoint != null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) refresh()
      }
    }
    // Also keyed on apps, but the target is cleared after the first run, so each delivered id is
    // handled once against the catalog current at that moment.
    LaunchedEffect(notificationTarget, apps) {
      val target = notificationTarget
      if (target != null) {
        appId = notificationAppDestination(target, apps)
        page = "Home"
        menuOpen = false
        notificationsOpen = false
        catalogManagerOpen = false
        earningOpen = false
        notificationTarget = null
      }
    }
    // Null when appId is not in the current list, for example after a refresh removes that app.
    val selected = apps.firstOrNull { it.id == appId }

    fun navigate(destination: String) {
      // Destinations hidden by adminDestinationVisible are ignored.
      if (!adminDestinationVisible(destination, canUseCloudAdmin = false, notificationAdmin = canManageNotifications(adminSession))) return
      when (destination) {
        "Notifications" -> { menuOpen = false; notificationsOpen = true }
        "Catalog Manager" -> { menuOpen = false; catalogManagerOpen = true }
        "Delete apps & websites" -> { menuOpen = false; deleteManagerOpen = true; refresh() }
        "Privacy & About" -> { menuOpen = false; infoOpen = true }
        "Share" -> share()
        "Support" -> { menuOpen = false; openSupportChat() }
        "Telegram" -> open("https://t.me/example_community")
        "Admin Login" -> { menuOpen = false; adminLoginOpen = true }
        "Earning" -> { menuOpen = false; earningOpen = true }
        "More" -> menuOpen = true
        else -> { page = destination; appId = null; selectedCategory = "All"; searchQuery = ""; menuOpen = false; if (destination == "Search") searchRequest += 1 }
      }
    }

    BackHandler(
      enabled = appId != null || page != "Home" || menuOpen || notificationsOpen || catalogManagerOpen ||
        earningOpen || adminLoginOpen || deleteManagerOpen || infoOpen,
    ) {
      // Closes one layer per press, topmost first. With the menu and an app's details both open,
      // the first Back closes the menu and the second clears appId. When nothing is open the
      // handler is disabled and the system handles Back.
      when {
        infoOpen -> infoOpen = false
        adminLoginOpen -> adminLoginOpen = false
        deleteManagerOpen -> deleteManagerOpen = false
        catalogManagerOpen -> catalogManagerOpen = false
        notificationsOpen -> notificationsOpen = false
        earningOpen -> earningOpen = false
        menuOpen -> menuOpen = false
        appId != null -> appId = null
        else -> { page = "Home"; selectedCategory = "All"; searchQuery = "" }
      }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      // Hide the hub from accessibility services while an overlay covers it.
      Box(
        if (infoOpen || earningOpen || notificationsOpen || catalogManagerOpen || deleteManagerOpen || adminLoginOpen)
          Modifier.clearAndSetSemantics {} else Modifier,
      ) { HubScreen(
        apps = apps, page = page, category = selectedCategory, query = searchQuery, detail = selected,
        menu = menuOpen,
        busy = busy, refreshFailed = refreshFailed, searchRequest = searchRequest,
        canManageNotifications = canManageNotifications(adminSession),
        onNavigate = ::navigate, onQuery = { searchQuery = it },
        onCategory = {
          if (it == "Earning") { earningOpen = true } else { selectedCategory = it; searchQuery = ""; page = "Search" }
        },
        onReset = { selectedCategory = "All"; searchQuery = "" },
        onDetails = { appId = it.id }, onBack = { appId = null }, onDismissMenu = { menuOpen = false },
        downloadUrl = { app -> downloadPlan(app, effectiveApproval(app, releaseApprovals)).spec?.url },
        downloadPlan = { app -> downloadPlan(app, effectiveApproval(app, releaseApprovals)) },
        downloadState = { app -> downloadPlan(app, effectiveApproval(app, releaseApprovals)).spec?.let { apkDownloads.state(app.id, it) } },
        onCancelDownload = { app -> apkDownloads.cancel(app.id) },
        onDownload = { app -> downloadPlan(app, effectiveApproval(app, releaseApprovals)).spec?.let { apkDownloads.start(app.id, it) } },
        onInstall = { app -> downloadPlan(app, effectiveApproval(app, releaseApprovals)).spec?.let { installApk(app.id, it) } },
        onOpen = ::open,
        onTelegram = { open("https://t.me/example_community") }, onShare = ::share,
        onShareWebsite = ::shareEarningWebsite,
      ) }
      // The last callback leaves the earning overlay and opens the chosen app's details on Home.
      if (earningOpen) {
        EarningScreen(
          { earningOpen = false },
          ::openEarningChannel,
          ::open,
          ::shareEarningWebsite,
          apps.filter { matches(it, "Earning") },
          { earningOpen = false; appId = it.id; page = "Home" },
        )
      }
      // Stacked in the order Back closes them: Admin Login on top, then Delete, Catalog Manager, Notifications.
      if (notificationsOpen) NotificationsScreen(apps, { notificationsOpen = false }, adminGateway)
      if (catalogManagerOpen) CatalogManager(apps, { catalogManagerOpen = false }, adminGateway)
      // The refresh callback lets the delete screen reload the catalog after it changes something.
      if (deleteManagerOpen) DeleteCatalogScreen(apps, adminGateway, { deleteManagerOpen = false }, { refresh() })
      // A successful login closes the login screen and opens the catalog manager.
      if (adminLoginOpen) AdminLoginScreen(adminGateway, { adminLoginOpen = false }, { adminLoginOpen = false; catalogManagerOpen = true })
      if (infoOpen) {
        AppInformationScreen({ infoOpen = false }, ::openSupportChat)
      }
      // Composed last, so it draws above every overlay.
      RequiredAnnouncementsDialog()
    }
  }
}

/**
 * Case-insensitive. "Earning" needs an exact match, "Mod Apps" needs mod or modded as a whole
 * word, and unlisted categories compare by equality. For example "Modded Tools" matches both "Mod
 * Apps" and "Tools", while "Modern" matches neither; "Gaming" accepts any category containing
 * "gam", such as "Games".
 */
fun matches(app:CatalogApp,category:String)=
    when(category){"All"->true;"Social"->app.category.lowercase().contains(Regex("social|communication"));"Mod Apps"->app.category.lowercase().contains(Regex("\\bmod(?:ded)?\\b"));"Earning"->app.category.lowercase()=="earning";"Tools"->app.category.lowercase().contains(Regex("tools|utilities"));"Streaming"->app.category.lowercase().contains(Regex("stream|video|music|audio"));"Gaming"->app.category.lowercase().contains("gam");else->app.category.lowercase()==category.lowercase()}

// Accepts only https addresses with a public, named host (no user info, IP literals or local names).
fun publicHttps(value:String):String?=
    runCatching{
        // A malformed value throws URISyntaxException, which runCatching turns into null.
        val uri=URI(value)
        val host=uri.host?.lowercase()
        if(uri.scheme=="https"&&uri.userInfo==null&&host!=null&&host!="localhost"&&'.' in host&&!host.endsWith(".local")&&!host.matches(Regex("[0-9.]+"))&&!host.contains(':')){
            // Non-ASCII characters come back percent-encoded, so callers always receive an ASCII
            // string.
            uri.toASCIIString()
        }else{
            null
        }
    }.getOrNull()

private const val Telegram="https://t.me/sample_channel"
