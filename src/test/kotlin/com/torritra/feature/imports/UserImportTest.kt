/*
 * Runs the lesson import flow in a real MainActivity under Robolectric against a BackendServer,
 * and checks the lessons that reach the server's store. The flow goes from the library's import
 * button, through the source-type choice, the form and its selection screens, to the reader. The
 * type choice and the form are Compose screens, so helpers gather the merged semantics nodes under
 * a view, find clickable nodes by their text and fill fields by invoking SetText. The selection
 * and course screens are classic views, driven through findViewById. openForm does the sign-in and
 * navigation that every test starts from, and waitUntil polls between each action and the state it
 * should produce.
 */
package com.torritra.feature.imports

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.mlkit.vision.text.TextRecognizer
import com.sun.net.httpserver.HttpServer
import com.torritra.MainActivity
import com.torritra.R
import com.torritra.backend.BackendServer
import com.torritra.core.datastore.ProfileStoreImpl
import com.torritra.core.model.user.Login
import com.torritra.core.model.user.Profile
import com.torritra.feature.reader.ReaderFragment
import com.torritra.feature.imports.data.UserImportDetailType
import com.torritra.feature.library.LibraryFragment
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** The import, from the home's menu to the reader, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserImportTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer().start(app.getString(R.string.api_base_url))

    @After
    fun stop() = server.stop()

    /**
     * Up to 1200 rounds. Each round moves the main looper's clock one 16 ms frame before checking,
     * then sleeps 25 ms of real time so background work can progress. That adds up to at least 30
     * seconds of sleep before fail.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(1200) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out")
    }

    /** The nodes of the Compose screens under [this]. */
    private fun View.nodes(): List<SemanticsNode> = (this as? ViewRootForTest)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = true)
        ?: (this as? ViewGroup)?.children?.flatMap { it.nodes() }?.toList().orEmpty()

    /** The clickable node that shows [text]. */
    private fun View.button(text: String) = nodes().first { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true && SemanticsActions.OnClick in node.config
    }

    /**
     * Invokes the node's OnClick semantics action directly, without touch events; !! fails if the
     * action has no lambda.
     */
    private fun View.click(text: String) = button(text).config[SemanticsActions.OnClick].action!!.invoke()

    /** Types [text] into the form's text field at [index] (the title is the first). */
    private fun View.type(index: Int, text: String) =
        nodes().filter { SemanticsActions.SetText in it.config }[index].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))

    /** Signs the sample user in and opens the import form for the source [type] from the home's menu. */
    private fun openForm(type: String = "Text"): NavHostFragment {
        // The login and a Spanish profile must be stored before the activity is built, so
        // MainActivity starts signed in as the server's user.
        runBlocking {
            val store = ProfileStoreImpl(app)
            store.updateLogin(Login(key = server.store.user.key))
            store.updateProfile(Profile(id = 1, username = "reader", language = "es"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // A lambda, so each call reads the host's current child fragments; a list taken once would
        // go stale after each navigation.
        val fragments = { host.childFragmentManager.fragments }
        waitUntil { fragments().any { it is LibraryFragment && it.view != null } }
        // single fails if the home holds no LibraryFragment or more than one.
        fragments().filterIsInstance<LibraryFragment>().single().binding.importLesson.performClick()
        waitUntil { host.navController.currentDestination?.id == R.id.importFragment }

        // Compose content is composed after the fragment's view exists, so the wait is for nodes,
        // not just for a view.
        waitUntil { fragments().any { it is UserImportTypeFragment && it.view?.nodes()?.isNotEmpty() == true } }
        // The source type is picked by its visible label: "Text", "URL", "File" or "Scan" in these
        // tests.
        fragments().filterIsInstance<UserImportTypeFragment>().single().requireView().click(type)
        // Success means the form's data has loaded; the tests send form actions only after this
        // point.
        waitUntil { fragments().any { it is UserImportFragment && it.viewModel.uiState.value is UserImportUiState.Success } }
        return host
    }

    @Test
    fun aTypedLessonGoesToTheServerAndOpensInTheReader() {
        val host = openForm()
        val fragments = { host.childFragmentManager.fragments }
        val form = fragments().filterIsInstance<UserImportFragment>().single()
        // The title, text and import are sent straight to the view model, bypassing the Compose
        // fields.
        form.viewModel.onAction(UserImportAction.UpdateTitle("Mi día"))
        form.viewModel.onAction(UserImportAction.UpdateText("Hoy leo un libro nuevo. Me gusta mucho."))
        form.viewModel.onAction(UserImportAction.Import)

        waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
        // The last entry of the server's lessons is taken as the lesson that was just imported.
        val lesson = server.store.lessons.values.last()
        assertEquals(lesson.id, host.navController.currentBackStackEntry?.arguments?.getInt("lessonId"))
        // With no course chosen, the import is filed under the course "Quick Imports".
        assertEquals("Mi día" to "Quick Imports", lesson.data.title to lesson.course.title)
        // Both sentences' tokens come lowercased and without punctuation, in order.
        assertEquals(listOf("hoy", "leo", "un", "libro", "nuevo", "me", "gusta", "mucho"), lesson.words)
    }

    @Test
    fun aNewCourseFromTheCourseChoiceTakesTheImport() {
        val host = openForm()
        val fragments = { host.childFragmentManager.fragments }
        // The form's course field.
        host.navController.navigate(R.id.userImportSelectionFragment, UserImportSelectionFragmentArgs(UserImportDetailType.Course).toBundle())
        waitUntil { fragments().any { it is UserImportSelectionFragment && it.view != null && it.viewModel.items.value.isNotEmpty() } }
        val selection = fragments().filterIsInstance<UserImportSelectionFragment>().single()
        // The default course is the one item marked selected.
        assertTrue(selection.viewModel.items.value.single { it.selected }.title == "Quick Imports")

        // This button on the course list opens UserImportAddCourseFragment, as the next wait
        // shows.
        selection.requireView().findViewById<android.view.View>(R.id.webpage_link_button)!!.performClick()
        waitUntil { fragments().any { it is UserImportAddCourseFragment && it.view != null } }
        val sheet = fragments().filterIsInstance<UserImportAddCourseFragment>().single()
        sheet.requireView().findViewById<android.widget.EditText>(R.id.course_name_input)!!.setText("Mis cuentos")
        sheet.requireView().findViewById<android.view.View>(R.id.confirm_button)!!.performClick()
        // Confirming the new course leaves the sheet and returns to the form.
        waitUntil { host.navController.currentDestination?.id == R.id.userImportFragment && fragments().any { it is UserImportFragment && it.view != null } }

        val form = fragments().filterIsInstance<UserImportFragment>().single()
        // The new course's name has to reach the form's state before the import, or the lesson
        // would go elsewhere.
        waitUntil { (form.viewModel.uiState.value as? UserImportUiState.Success)?.data?.course == "Mis cuentos" }
        form.viewModel.onAction(UserImportAction.UpdateTitle("Un cuento"))
        form.viewModel.onAction(UserImportAction.UpdateText("Había una vez un gato."))
        form.viewModel.onAction(UserImportAction.Import)
        waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
        assertEquals("Mis cuentos", server.store.lessons.values.last().course.title)
    }

    @Test
    fun anEmptyTitleOrTextIsRefused() {
        val host = openForm()
        val view = host.childFragmentManager.fragments.filterIsInstance<UserImportFragment>().single().requireView()
        // A lambda, so each call looks up the button's current node; Disabled in its semantics
        // means the form refuses to continue.
        val refused = { SemanticsProperties.Disabled in view.button(app.getString(R.string.common_continue)).config }
        // Both fields, title and text, must exist before indexes 0 and 1 can be used.
        waitUntil { view.nodes().count { SemanticsActions.SetText in it.config } == 2 }
        assertTrue(refused())
        view.type(0, "Mi día")
        view.type(1, "   ")
        // The wait makes sure the whitespace-only text has reached the field before the refusal is
        // checked, so the check does not pass on the old empty state.
        waitUntil { view.nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "   " } }
        assertTrue(refused())
        view.type(1, "Hoy leo.")
        // With a title and non-blank text the button enables; clearing the title refuses again.
        waitUntil { !refused() }
        view.type(0, "")
        waitUntil { refused() }
    }

    @Test
    fun chosenTagsGoWithTheLesson() {
        val host = openForm()
        val fragments = { host.childFragmentManager.fragments }
        fragments().filterIsInstance<UserImportFragment>().single().requireView().click(app.getString(R.string.import_tags))
        waitUntil { fragments().any { it is UserImportSelectionFragment && it.view != null && it.viewModel.items.value.isNotEmpty() } }
        val selection = fragments().filterIsInstance<UserImportSelectionFragment>().single()
        // The lesson tags of the user's language, from the server.
        assertEquals(listOf("animals", "art", "food", "travel", "weather"), selection.viewModel.items.value.map { it.title })

        // A query narrows them.
        val list = selection.requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // The query field is a row inside the RecyclerView, so it appears only once the list has
        // bound its rows.
        waitUntil { list.findViewById<EditText>(R.id.query_input) != null }
        // The search action submits the query, which matches case-insensitively. For example, "TR"
        // keeps only "travel" of the five tags, so the list shows the query row at 0 and "travel"
        // at 1.
        list.findViewById<EditText>(R.id.query_input)!!.apply { setText("TR") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { list.childCount == 2 && list.getChildAt(1).findViewById<TextView>(R.id.title_text)?.text?.toString() == "travel" }
        // Picking a tag returns to the form with that tag chosen.
        list.getChildAt(1).findViewById<View>(R.id.click_target)!!.performClick()

        waitUntil { host.navController.currentDestination?.id == R.id.userImportFragment && fragments().any { it is UserImportFragment && it.view != null } }
        val form = fragments().filterIsInstance<UserImportFragment>().single()
        waitUntil { (form.viewModel.uiState.value as? UserImportUiState.Success)?.data?.tags == listOf("travel") }
        form.viewModel.onAction(UserImportAction.UpdateTitle("Mi viaje"))
        form.viewModel.onAction(UserImportAction.UpdateText("Voy en tren a Sevilla."))
        form.viewModel.onAction(UserImportAction.Import)
        waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
        assertEquals(listOf("travel"), server.store.lessons.values.last().data.tags)
    }

    @Test
    fun aLessonInAnotherLanguageOpensInItsLanguage() {
        val host = openForm()
        val fragments = { host.childFragmentManager.fragments }
        fragments().filterIsInstance<UserImportFragment>().single().requireView().click(app.getString(R.string.import_language))
        waitUntil { fragments().any { it is UserImportSelectionFragment && it.view != null && it.viewModel.items.value.isNotEmpty() } }
        val list = fragments().filterIsInstance<UserImportSelectionFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerview)!!
        // Rows are read again on each call, since the RecyclerView binds and rebinds its children
        // while it loads.
        fun french() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.title_text)?.text?.toString() == "French" }
        waitUntil { french() != null }
        french()!!.findViewById<View>(R.id.click_target)!!.performClick()

        // Choosing French must set the form's language to "fr" before the import is sent.
        waitUntil { fragments().any { it is UserImportFragment && it.view != null && (it.viewModel.uiState.value as? UserImportUiState.Success)?.data?.language == "fr" } }
        val form = fragments().filterIsInstance<UserImportFragment>().single()
        form.viewModel.onAction(UserImportAction.UpdateTitle("Ma journée"))
        form.viewModel.onAction(UserImportAction.UpdateText("Je lis un livre."))
        form.viewModel.onAction(UserImportAction.Import)
        // French becomes the active language, and the reader shows the lesson.
        waitUntil { (host.childFragmentManager.primaryNavigationFragment as? ReaderFragment)?.viewModel?.pages?.value?.isNotEmpty() == true }
        // The lesson must be stored as French, and the reader's lessonId argument must be that
        // lesson's id.
        assertEquals("fr" to server.store.lessons.values.last().id, server.store.lessons.values.last().language to host.navController.currentBackStackEntry?.arguments?.getInt("lessonId"))
    }

    @Test
    fun aWebPagesTextBecomesTheLesson() {
        // A page served on this machine, which the server reads.
        val html = "<html><head><title>Un cuento</title><style>p { color: red; }</style></head>" +
            "<body><h1>El gato</h1><p>Había una vez un gato.</p><p>El gato come pescado.</p></body></html>"
        // Port 0 lets the system pick a free port, which is read back through page.address. The
        // handler answers the one path with the HTML and its exact byte length.
        val page = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/cuento.html") { exchange ->
                exchange.sendResponseHeaders(200, html.toByteArray().size.toLong())
                exchange.responseBody.use { it.write(html.toByteArray()) }
            }
            start()
        }
        // finally stops the page server even when the test fails; stop(0) does not wait for open
        // exchanges.
        try {
            val host = openForm("URL")
            val view = host.childFragmentManager.fragments.filterIsInstance<UserImportFragment>().single().requireView()
            waitUntil { view.nodes().count { SemanticsActions.SetText in it.config } == 2 }
            // Field 1 takes the page's URL, with the port the server was given.
            view.type(1, "http://127.0.0.1:${page.address.port}/cuento.html")
            waitUntil { SemanticsProperties.Disabled !in view.button(app.getString(R.string.common_continue)).config }
            view.click(app.getString(R.string.common_continue))
            waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
            val lesson = server.store.lessons.values.last()
            // The title comes from the page's title element. The text is the heading and the
            // paragraphs joined by newlines, with the style block dropped.
            assertEquals("Un cuento" to "El gato\nHabía una vez un gato.\nEl gato come pescado.", lesson.data.title to lesson.data.text)
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun aPickedFilesTextBecomesTheLesson() {
        // The file is written to the app's cache directory, so its Uri can be handed back as the
        // picker's answer.
        val file = File(app.cacheDir, "cuento.txt").apply { writeText("Había una vez un gato.\nEl gato come pescado.") }
        val host = openForm("File")
        val view = host.childFragmentManager.fragments.filterIsInstance<UserImportFragment>().single().requireView()
        waitUntil { view.nodes().any { SemanticsActions.SetText in it.config } }
        view.type(0, "Un cuento")
        // The File button, which shows no file yet, opens the system's document picker; it answers with the file.
        view.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("") && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        // Robolectric's shadow records started activities instead of launching them, so the
        // picker's intent can be read and answered.
        val activity = shadowOf(host.requireActivity())
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The result is delivered as RESULT_OK with the file's Uri, as the document picker would
        // send it.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitUntil { SemanticsProperties.Disabled !in view.button(app.getString(R.string.common_continue)).config }
        view.click(app.getString(R.string.common_continue))
        waitUntil { host.navController.currentDestination?.id == R.id.lesson_fragment }
        // The lesson's text is the file's content unchanged, newline included.
        assertEquals("Había una vez un gato.\nEl gato come pescado.", server.store.lessons.values.last().data.text)
    }

    @Test
    fun aPickedFileThatCannotBeReadShowsTheErrorAndRetryGoesBackToTheForm() {
        val host = openForm("File")
        val view = host.childFragmentManager.fragments.filterIsInstance<UserImportFragment>().single().requireView()
        waitUntil { view.nodes().any { SemanticsActions.SetText in it.config } }
        view.type(0, "Un cuento")
        view.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == listOf("") && SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!.invoke()
        val activity = shadowOf(host.requireActivity())
        // The picker answers with a file that is not there.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(app.cacheDir, "missing.txt"))))
        // The error state is reached when no text fields remain and some text on screen names
        // missing.txt.
        waitUntil {
            view.nodes().none { SemanticsActions.SetText in it.config } &&
                view.nodes().any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> "missing.txt" in t.text } == true }
        }
        // Retry goes back to the form as it was, and imports nothing.
        val lessons = server.store.lessons.size
        view.click(app.getString(R.string.common_retry))
        // Waiting for the title to reappear shows that the form came back with what was typed
        // before the error.
        waitUntil { view.nodes().any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Un cuento" } }
        assertEquals(lessons, server.store.lessons.size)
    }

    /** The scan's page is decoded as an image, which needs native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aScannedDocumentsTextFillsTheForm() {
        // Set before the form opens and the scan runs; the form is expected to show this text
        // trimmed.
        TextRecognizer.text = " Hola, amigo. "
        val form = openForm("Scan").childFragmentManager.fragments.filterIsInstance<UserImportFragment>().single()
        form.requireView().click(app.getString(R.string.import_scan))
        // The page's text, trimmed, in the screen's text field.
        waitUntil { form.view?.nodes()?.any { it.config.getOrNull(SemanticsProperties.EditableText)?.text == "Hola, amigo." } == true }
    }
}
