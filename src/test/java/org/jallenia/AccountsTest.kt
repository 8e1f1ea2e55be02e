/*
 * Drives the account screens of a launched MainActivity under Robolectric: sign-up with mailed
 * codes, sign-in, sign-out from the drawer, password change, and the checks made before any
 * request is sent. Each test starts from Host.setUp and Host.launch, then acts through view ids on
 * whatever fragment Host.current reports. Instead of fixed sleeps, the tests wait with
 * Host.waitUntil for each screen or toast to appear. Verification codes are read from
 * Host.server.mail, which lists the codes sent to an address in order, so tests never guess a
 * code. Addresses built from System.nanoTime give each sign-up its own address.
 */
package org.jallenia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import okhttp3.OkHttpClient
import org.jallenia.host.Host
import org.jallenia.ui.change_password.ChangePasswordFragment
import org.jallenia.ui.code.change_password.ChangePasswordCodeFragment
import org.jallenia.ui.code.registration.CodeVerificationFragment
import org.jallenia.ui.last_news.LastNewsFragment
import org.jallenia.ui.sign_in.SignInFragment
import org.jallenia.ui.sign_up.SignUpFragment
import org.jallenia.utils.pref.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * A fresh activity for each test, set in setUp.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.setUp()
        activity = Host.launch()
    }

    /**
     * Looks the id up in the view of the fragment Host.current reports; the !! throws when no
     * fragment is current, so call it only after waitFor has seen the expected screen.
     */
    private fun <T : View> on(id: Int): T = Host.current(activity)!!.requireView().findViewById(id)
    private fun type(id: Int, text: String) = on<EditText>(id).setText(text)
    private fun click(id: Int) = on<View>(id).performClick()
    /**
     * reified keeps F at run time, so the is-check tests the real fragment class.
     */
    private inline fun <reified F> waitFor() = Host.waitUntil { Host.current(activity) is F }
    /**
     * A null id means signed out, which is what the sign-out and refused sign-in checks assert.
     */
    private fun userId() = PreferenceHelper(activity).getUserId()

    /**
     * Reset after the match, so a later toast check cannot pass on this toast and assertNull on
     * the latest toast only sees toasts shown afterwards.
     */
    private fun toast(text: String) {
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == text }
        ShadowToast.reset()
    }

    /** Runs the main looper until [condition] holds, drawing frames: the drawer slides only as they are drawn. */
    private fun drawUntil(condition: (DrawerLayout) -> Boolean) {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The bitmap takes the drawer's size, so the drawer must already be laid out; a zero width
        // or height makes createBitmap throw.
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        Host.waitUntil {
            activity.window.decorView.draw(frame)
            condition(drawer)
        }
    }

    private fun openDrawer() {
        activity.findViewById<View>(R.id.menu_icon).performClick()
        drawUntil { it.isDrawerOpen(GravityCompat.START) }
    }

    private fun signInFromDrawer() {
        // The sign-in entry lives in the drawer, so the test waits until it exists before opening
        // the drawer.
        Host.waitUntil { activity.findViewById<View>(R.id.tv_login_in_aki) != null }
        openDrawer()
        activity.findViewById<View>(R.id.tv_login_in_aki).performClick()
        // Waits until the drawer is fully hidden, not just closing, before expecting the sign-in
        // screen.
        drawUntil { !it.isDrawerVisible(GravityCompat.START) }
        waitFor<SignInFragment>()
    }

    /** From sign in to the code screen of a new account. */
    private fun signUp(email: String, password: String) {
        click(R.id.go_to_sign_un_btn)
        waitFor<SignUpFragment>()
        type(R.id.sign_up_email, email)
        type(R.id.sign_up_password, password)
        type(R.id.sign_up_confirm, password)
        click(R.id.submit_sign_up)
        waitFor<CodeVerificationFragment>()
    }

    private fun enterCode(code: String) {
        type(R.id.etVerificationCode, code)
        click(R.id.btnSubmit)
    }

    private fun signIn(email: String, password: String) {
        type(R.id.email, email)
        type(R.id.password, password)
        click(R.id.login_btn)
    }

    /** From sign in, asks for a new password; waits for the code the server mails. */
    private fun requestNewPassword(email: String, password: String) {
        // Counts the codes mailed so far, so the wait at the end only ends when this request has
        // mailed a new code, not when an earlier sign-up code is already there.
        val sent = Host.server.mail(email).size
        click(R.id.forget_password_btn)
        waitFor<ChangePasswordFragment>()
        type(R.id.email, email)
        type(R.id.password, password)
        click(R.id.login_btn)
        waitFor<ChangePasswordCodeFragment>()
        Host.waitUntil { Host.server.mail(email).size > sent }
    }

    private fun idle(ms: Long) {
        // Runs the looper for ms milliseconds, giving any late toast or navigation time to show
        // before the test checks that none happened.
        val end = System.currentTimeMillis() + ms
        Host.waitUntil { System.currentTimeMillis() > end }
    }

    @Test
    fun newEmailSignsUpWithItsCodeSignsInAndOut() {
        val email = "new${System.nanoTime()}@mail.example"
        signInFromDrawer()
        signUp(email, "secret1")
        // The code screen names the address the code was sent to.
        assertTrue(email in on<TextView>(R.id.tvPhoneInfo).text)
        click(R.id.tv_resend_code)
        toast("Код повторно отправлен")
        // After the resend, the list holds two codes: the sign-up code and the resent one. The
        // first is expected to be refused and the second accepted, so only the newest code counts.
        val (first, second) = Host.server.mail(email)
        enterCode(first)
        toast("wrong code")
        enterCode(second)
        waitFor<SignInFragment>()
        signIn(email, "secret1")
        waitFor<LastNewsFragment>()
        toast("Вход успешен!")

        openDrawer()
        val login = activity.findViewById<TextView>(R.id.tv_login_in_aki)
        assertEquals("Выход", login.text.toString())
        // The drawer shows the account number built from the stored user id.
        assertEquals("Лицевой счёт: ${userId()!!}", activity.findViewById<TextView>(R.id.tvNumber).text.toString())
        // Signing out puts the sign-in label back and clears the stored id.
        login.performClick()
        assertEquals("Вход в АКИpress", login.text.toString())
        assertNull(userId())
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        signInFromDrawer()
        signIn("test@example.com", "wrong")
        toast("wrong email or password")
        assertTrue(Host.current(activity) is SignInFragment)
        assertNull(userId())
        signIn("test@example.com", "test123")
        waitFor<LastNewsFragment>()
        toast("Вход успешен!")
    }

    @Test
    fun changedPasswordWorksOnlyAfterItsCode() {
        val email = "change${System.nanoTime()}@mail.example"
        signInFromDrawer()
        signUp(email, "old111")
        // last() is the newest code mailed to the address.
        enterCode(Host.server.mail(email).last())
        waitFor<SignInFragment>()

        requestNewPassword(email, "new222")
        // Five digits pass the local length check, which refuses four, so this wrong code reaches
        // the server and is refused there.
        enterCode("00000")
        toast("Ошибка подтверждения")
        // Backing out twice without a confirmed code leaves the old password in force, so the new
        // one is refused.
        click(R.id.iv_arrow_back)
        waitFor<ChangePasswordFragment>()
        click(R.id.iv_arrow_back)
        waitFor<SignInFragment>()
        signIn(email, "new222")
        toast("wrong email or password")

        // A second request, this time confirmed with the newest code, after which the new password
        // signs in.
        requestNewPassword(email, "new222")
        enterCode(Host.server.mail(email).last())
        toast("Код подтвержден!")
        waitFor<SignInFragment>()
        signIn(email, "new222")
        waitFor<LastNewsFragment>()
    }

    @Test
    fun emptyFieldIsRefusedBeforeAnyRequest() {
        signInFromDrawer()
        type(R.id.email, "test@example.com")
        click(R.id.login_btn)
        // The error is set on the field itself; after the idle there is no toast and no
        // navigation, which shows that no request was sent.
        assertEquals("Введите пароль", on<EditText>(R.id.password).error)
        idle(500)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(Host.current(activity) is SignInFragment)
    }

    @Test
    fun signUpAndCodeChecksShowTheirMessages() {
        signInFromDrawer()
        click(R.id.go_to_sign_un_btn)
        waitFor<SignUpFragment>()
        type(R.id.sign_up_email, "test@example.com")
        type(R.id.sign_up_password, "abc123")
        type(R.id.sign_up_confirm, "abc124")
        click(R.id.submit_sign_up)
        // A mismatch is caught on the device. Once it is fixed, the server refuses the address
        // because it is already registered.
        assertEquals("Пароли не совпадают", on<EditText>(R.id.sign_up_confirm).error)
        type(R.id.sign_up_confirm, "abc123")
        click(R.id.submit_sign_up)
        toast("Пользователь с таким email уже существует.")

        click(R.id.iv_arrow_back)
        waitFor<SignInFragment>()
        click(R.id.forget_password_btn)
        waitFor<ChangePasswordFragment>()
        click(R.id.login_btn)
        // Empty fields on the change-password screen are reported in message_block, not as a
        // toast.
        assertEquals("Поля не должны быть пустыми", on<TextView>(R.id.message_block).text.toString())
        type(R.id.email, "test@example.com")
        type(R.id.password, "test123")
        click(R.id.login_btn)
        waitFor<ChangePasswordCodeFragment>()
        enterCode("1234")
        toast("Введите 5-значный код")
    }

    @Test
    fun signInLogsNoPasswordAndBackReturnsToSignInOnce() {
        // Collects the messages logged through java.util.logging under OkHttpClient's class name.
        // The sign-in request must appear there, yet the password must not.
        val log = Logger.getLogger(OkHttpClient::class.java.name)
        val lines = ConcurrentLinkedQueue<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { lines += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // INFO lets the request lines through; finally removes the handler and sets WARNING, so
        // later tests log and collect nothing here.
        log.level = Level.INFO
        log.addHandler(handler)
        try {
            signInFromDrawer()
            signIn("test@example.com", "test123")
            waitFor<LastNewsFragment>()
        } finally {
            log.removeHandler(handler)
            log.level = Level.WARNING
        }
        assertTrue(lines.any { "user/login" in it })
        assertTrue(lines.none { "test123" in it })

        toast("Вход успешен!")
        // Back from the news list must land on sign-in exactly once; the idle lets any second pop
        // or stray toast show before the checks.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor<SignInFragment>()
        idle(500)
        assertTrue(Host.current(activity) is SignInFragment)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordFailureStaysShownAndLeavingTheCodeScreenMidRequestIsSafe() {
        signInFromDrawer()
        click(R.id.forget_password_btn)
        waitFor<ChangePasswordFragment>()
        type(R.id.email, "nobody@mail.example")
        type(R.id.password, "test123")
        click(R.id.login_btn)
        Host.waitUntil { on<TextView>(R.id.message_block).text.contains("user not found") }
        assertTrue(Host.current(activity) is ChangePasswordFragment)

        type(R.id.email, "test@example.com")
        click(R.id.login_btn)
        waitFor<ChangePasswordCodeFragment>()
        val crashes = ConcurrentLinkedQueue<Throwable>()
        // Exceptions thrown on the main thread are collected instead of failing at once, so a
        // response that arrives after the code screen has gone shows up in the final assert.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            // Going back right after submitting makes the response arrive after the code screen
            // has left.
            enterCode("12345")
            click(R.id.iv_arrow_back)
            waitFor<ChangePasswordFragment>()
            idle(500)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(listOf<Throwable>(), crashes.toList())
    }
}
