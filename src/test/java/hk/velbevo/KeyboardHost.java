/*
 * Runs SoftKeyboard inside Robolectric in the way the system would: bind creates the service,
 * attaches a token and records its privileged calls through a proxy, then start shows the window,
 * starts a field of the given input type on one EditText and shows the soft input. Tests then send
 * key codes, read the field's text and the visible candidates, and tap candidates; each of these
 * steps idles the main looper so posted work has run before the test checks. The run test prints
 * text and candidates after each code in the keys system property.
 */
package hk.velbevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Android's part only: binds SoftKeyboard to an EditText as the system does, then sends it key
 * codes. Run as the README says: mvn test -Dtest=KeyboardHost -Dkeys=104,105,32
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHost {

    SoftKeyboard service;
    EditText editText;
    /**
     * ic and editorInfo are replaced by each startField; restart reuses the current pair.
     */
    InputConnection ic;
    EditorInfo editorInfo;
    InputMethod inputMethod;
    /** The calls that the keyboard makes on the system, such as hideMySoftInput. */
    List<String> systemCalls = new ArrayList<String>();

    @Test
    public void run() {
        KeyboardHost host = start(InputType.TYPE_CLASS_TEXT);
        // Codes are comma-separated and blank entries are skipped; 104,105,32 sends h, i and a
        // space. An entry that is not a number makes parseInt throw.
        for (String code : System.getProperty("keys", "").split(",")) {
            if (code.trim().length() > 0) {
                host.key(Integer.parseInt(code.trim()));
                System.out.println("key " + code.trim() + ": text \"" + host.text()
                        + "\", candidates " + host.candidates());
            }
        }
    }

    /** onCreate, onCreateCandidatesView, onStartInput, onCreateInputView, onStartInputView. */
    static KeyboardHost start(int inputType) {
        KeyboardHost host = bind();
        host.service.showWindow(false);
        host.startField(inputType);
        host.inputMethod.showSoftInputWithToken(0, null, new Binder(), null);
        // The editor's window keeps the input focus, so key events sent to it arrive.
        host.editText.getRootView().getViewRootImpl().windowFocusChanged(true);
        idle();
        return host;
    }

    /** onCreate only, and the service bound to the system: no window shown, no field started. */
    static KeyboardHost bind() {
        KeyboardHost host = new KeyboardHost();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.editText = new EditText(activity);
        activity.setContentView(host.editText);
        host.editText.requestFocus();
        host.service = Robolectric.buildService(SoftKeyboard.class).create().get();
        // A private controller field of the service is written by reflection, so this line depends
        // on the field names of the framework classes that Robolectric loads.
        Object controller = ReflectionHelpers.getField(host.service, "mController");
        ReflectionHelpers.setField(controller, "mAttachedToDisplayArea", 1);
        host.inputMethod = host.service.onCreateInputMethodInterface();
        Binder token = new Binder();
        // This token is also the key under which the privileged operations are registered at the
        // end of bind.
        host.inputMethod.attachToken(token);
        InputMethodPrivilegedOperations ops = ReflectionHelpers.getField(host.service, "mPrivOps");
        // Each call the service makes through these operations reaches the proxy: its method name
        // goes into systemCalls, any CompletableFuture argument is completed with false so a
        // caller waiting on it gets an answer, and null is returned.
        ops.set((IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
                KeyboardHost.class.getClassLoader(),
                new Class<?>[] {IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    host.systemCalls.add(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof CompletableFuture) {
                            ((CompletableFuture<Object>) arg).complete(false);
                        }
                    }
                    return null;
                }));
        // Registering the operations under the attached token ties the recording proxy to this
        // service's token.
        InputMethodPrivilegedOperationsRegistry.put(token, ops);
        return host;
    }

    /** A new field of the given type in the same editor, as when focus moves. */
    void startField(int inputType) {
        // Each field gets a fresh EditorInfo carrying the editor's package, id and input type.
        editorInfo = new EditorInfo();
        editorInfo.packageName = editText.getContext().getPackageName();
        editorInfo.fieldId = editText.getId();
        editorInfo.inputType = inputType;
        // The EditText takes the same type before the connection is made from it, so the editor
        // and the EditorInfo handed to the keyboard match.
        editText.setInputType(inputType);
        ic = editText.onCreateInputConnection(editorInfo);
        // The input is bound to the new connection before startInput hands the keyboard the field.
        inputMethod.bindInput(new InputBinding(ic, new Binder(), Process.myUid(), Process.myPid()));
        inputMethod.startInput(ic, editorInfo);
        idle();
    }

    /** The same field starts again, as when the keyboard comes back to it. */
    void restart() {
        // Reuses the current connection and EditorInfo, so the keyboard sees the same field again
        // rather than a new one.
        inputMethod.restartInput(ic, editorInfo);
        idle();
    }

    void key(int code) {
        // Calls the service's key handler directly with no array of nearby codes; a char passed by
        // keys widens to its code, as 'h' to 104.
        service.onKey(code, null);
        idle();
    }

    void keys(String letters) {
        for (char c : letters.toCharArray()) {
            key(c);
        }
    }

    VELBEVOKeyboardView view() {
        return ReflectionHelpers.getField(service, "velbevoKeyboardView");
    }

    KeyboardSwitcher switcher() {
        return ReflectionHelpers.getField(service, "mKeyboardSwitcher");
    }

    /** The xml of the keyboard that shows. */
    int layout() {
        // currentId is the switcher's private field; its mXml is the layout resource the tests
        // compare, such as R.xml.kbd_qwerty.
        return ((KeyboardSwitcher.KeyboardId) ReflectionHelpers.getField(switcher(), "currentId")).mXml;
    }

    String text() {
        return editText.getText().toString();
    }

    private View candidateView() {
        CandidatesViewHandler handler = service.candidatesViewHandler;
        // The horizontal manager is used when it exists, otherwise the fullscreen one, as with
        // candidates_view_mode "1".
        return handler.horizontalCandidatesViewManager != null
                ? handler.horizontalCandidatesViewManager.getCurrentView()
                : handler.fullscreenCandidatesViewManager.getCurrentView();
    }

    /** The words that the candidate view shows, in order. */
    List<String> candidates() {
        List<String> words = new ArrayList<String>();
        View body = candidateView();
        // When the candidate view's parent is not visible no words are collected, so a hidden
        // strip reads as an empty list.
        if (((View) body.getParent()).getVisibility() == View.VISIBLE) {
            collect(body, words);
        }
        return words;
    }

    /** A tap on the candidate that shows the word. */
    void tap(String word) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the word, ignoring case, so
        // tapping "he" would also find "her" and "help"; the loop clicks only the first visible
        // view whose text equals the word.
        candidateView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().equals(word)) {
                view.performClick();
                idle();
                return;
            }
        }
        // Fails the test when no visible candidate shows exactly the word.
        throw new AssertionError("no candidate " + word);
    }

    private static void collect(View view, List<String> words) {
        // Hidden views and the read-more text are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.read_more_text) {
            return;
        }
        // Children are visited depth first in child order, which gives the word order the tests
        // compare.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), words);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            words.add(((TextView) view).getText().toString());
        }
    }

    static void idle() {
        // Runs the tasks already due on the main looper, so posted view changes, toasts and
        // broadcasts have taken effect before the caller reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
