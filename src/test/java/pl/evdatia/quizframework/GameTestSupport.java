package pl.evdatia.quizframework;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.AdHandler;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.InAppBilling;
import pl.evdatia.quizframework.utilities.PlayServices;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Boots QuizGame on the headless backend with a GL that draws nothing, and drives it from the
 * test thread: every step runs on the game's own thread, between frames. The platform services
 * are recorders: each call lands in {@link #calls} as "Interface.method(args)".
 */
public final class GameTestSupport {

    /**
     * Proxies add from the game thread while the test reads; iteration must hold the list's lock,
     * as count does.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Written on the game thread, read by the test thread.
     */
    public static volatile boolean exitRequested;
    public static QuizGame game;

    private GameTestSupport() {
    }

    public static QuizGame boot() {
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            // Shaders compile and link, and handles are non-zero, so SpriteBatch can be built.
            if ((method.getName().equals("glGetShaderiv") && (int) args[1] == GL20.GL_COMPILE_STATUS)
                    || (method.getName().equals("glGetProgramiv") && (int) args[1] == GL20.GL_LINK_STATUS))
                ((IntBuffer) args[2]).put(0, 1);
            Class<?> type = method.getReturnType();
            // GL20 returns only these kinds besides void; null for a primitive would throw when
            // the proxy's answer is unboxed.
            if (type == int.class) return 1;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless preferences live under the home folder; point them at a fresh folder in target/.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home"))
                .relativize(Paths.get("target", "prefs-" + System.nanoTime()).toAbsolutePath()).toString();
        game = new QuizGame(recorder(PlayServices.class), recorder(InAppBilling.class), recorder(AdHandler.class));
        // The backend runs its loop on its own thread, so this returns at once and the audio and
        // input set below override the backend's own.
        new HeadlessApplication(game, config) {
            @Override
            public void exit() {
                exitRequested = true;
                super.exit();
            }
        };
        // Sounds record each play as "Sound.play(<file name>)".
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class}, (audio, newSound, file) ->
                !newSound.getName().equals("newSound") ? null
                        : Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (sound, method, args) -> {
                            // file[0] is the handle given to newSound, so sounds/clickSound.wav
                            // records "Sound.play(clickSound)".
                            if (method.getName().equals("play")) calls.add("Sound.play(" + ((FileHandle) file[0]).nameWithoutExtension() + ")");
                            // play and loop return a long id; answering null there would throw.
                            return method.getReturnType() == long.class ? 0L : null;
                        }));
        // The headless input drops the processor it is given; this one keeps it.
        Gdx.input = new MockInput() {
            private InputProcessor processor;

            @Override
            public void setInputProcessor(InputProcessor processor) {
                this.processor = processor;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
        // Returns only once the main menu is up, which is after every resource has loaded.
        waitUntil(() -> game.getScreen() instanceof MainMenuScreen);
        return game;
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the first argument is kept, e.g. "InAppBilling.purchaseItem(item1)"; a call
            // with no arguments gives "()".
            calls.add(type.getSimpleName() + "." + method.getName() + "(" + (args == null ? "" : args[0]) + ")");
            return method.getReturnType() == String.class ? "0.99" : method.getReturnType() == boolean.class ? false : null;
        });
    }

    /**
     * Progress as a new player has it: the saved preferences are cleared and read again.
     */
    public static void resetProgress() {
        onApp(() -> {
            Gdx.app.getPreferences("JustinBieberQuiz").clear();
            // Flushed so the new manager reads empty preferences.
            Gdx.app.getPreferences("JustinBieberQuiz").flush();
            // Swapped on the game thread so no frame sees half the reset; calls start from zero.
            GameDataManager.INSTANCE = restartedDataManager();
            calls.clear();
        });
    }

    /**
     * A GameDataManager built the way a restarted game builds it, from the saved preferences.
     */
    public static GameDataManager restartedDataManager() {
        try {
            Constructor<GameDataManager> constructor = GameDataManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T onApp(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<T>();
        // The task runs between frames on the game thread; its value or exception comes back
        // through the future.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // Waits at most 10 seconds; a timeout or interrupt becomes "did not answer".
            return result.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // The task's own exceptions come back unwrapped; checked ones are wrapped in
            // IllegalStateException.
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("the game thread did not answer", e);
        }
    }

    public static void onApp(Runnable task) {
        onApp(() -> {
            task.run();
            return null;
        });
    }

    public static void waitUntil(Callable<Boolean> condition) {
        // Each check is a round trip to the game thread, so the condition sees state between
        // frames; polls every 20 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!onApp(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the game");
            sleep(20);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The stages that take input now, in the order the screen handed them to Gdx.input.
     */
    public static List<Stage> stages() {
        List<Stage> stages = new ArrayList<Stage>();
        // Expects the screen to have set an InputMultiplexer; anything else throws
        // ClassCastException.
        for (InputProcessor processor : ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors()) {
            if (processor instanceof Stage) stages.add((Stage) processor);
        }
        return stages;
    }

    /**
     * The first actor on the input stages that passes the test, or null.
     */
    public static Actor find(Predicate<Actor> test) {
        for (Stage stage : stages()) {
            Actor actor = find(stage.getRoot(), test);
            if (actor != null) return actor;
        }
        return null;
    }

    private static Actor find(Group group, Predicate<Actor> test) {
        for (Actor child : group.getChildren()) {
            if (test.test(child)) return child;
            if (child instanceof Group) {
                Actor actor = find((Group) child, test);
                if (actor != null) return actor;
            }
        }
        return null;
    }

    public static Predicate<Actor> text(String text) {
        return actor -> actor instanceof Label && ((Label) actor).getText().toString().equals(text);
    }

    public static Predicate<Actor> style(String buttonStyle) {
        // Compared by identity: the button must hold the very style object ResourceManager keeps.
        return actor -> actor instanceof Button && ((Button) actor).getStyle() == ResourceManager.INSTANCE.getButtonStyle(buttonStyle);
    }

    public static boolean shows(String text) {
        return onApp(() -> find(text(text)) != null);
    }

    public static void click(String text) {
        click(text(text));
    }

    /**
     * Waits until the actor can be touched, then taps it as a player would: the touch goes to what
     * the stage finds under its middle.
     */
    public static void click(Predicate<Actor> test) {
        // The actor is looked up on every poll, as screens may rebuild their actors.
        waitUntil(() -> find(test) != null && hitTarget(find(test)) != null);
        onApp(() -> tap(find(test)));
    }

    /**
     * On the game's thread, taps the middle of the actor at once: the touch goes to what the stage
     * finds there, and reaches nothing when that is not the actor or part of it.
     */
    public static void tap(Actor actor) {
        Actor target = hitTarget(actor);
        if (target == null) return;
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Touch-down then touch-up at one point, which a click listener needs to count a click.
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(point.x);
            event.setStageY(point.y);
            event.setPointer(0);
            event.setButton(Input.Buttons.LEFT);
            // The touch-up goes straight to the listeners below, so the stage keeps no focus.
            event.setTouchFocus(false);
            // Fired at the hit actor so it bubbles up to the tapped actor's listeners.
            target.fire(event);
        }
    }

    /**
     * What a tap on the middle of the actor reaches, when that is the actor or part of it.
     */
    private static Actor hitTarget(Actor actor) {
        Stage stage = actor.getStage();
        // Drawing lays out tables, so sizes and positions are current; the GL proxy renders
        // nothing.
        stage.draw();
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Only touchable actors are hit, so a disabled table blocks the tap.
        Actor target = stage.hit(point.x, point.y, true);
        // A part counts too, e.g. the label inside a button.
        return target != null && (target == actor || target.isDescendantOf(actor)) ? target : null;
    }

    /**
     * The text question on screen now.
     */
    public static TextABCDQuestion shownQuestion() {
        return onApp(() -> {
            for (TextABCDQuestion question : ResourceManager.INSTANCE.getABCDQuestions()) {
                if (find(text(question.getQuestion())) != null) return question;
            }
            return null;
        });
    }

    public static void pressKey(int keycode) {
        // The multiplexer offers the key to each processor in order until one handles it.
        onApp(() -> Gdx.input.getInputProcessor().keyDown(keycode));
    }

    public static int count(String call) {
        synchronized (calls) {
            return Collections.frequency(calls, call);
        }
    }

    public static void assertCalled(String call) {
        waitUntil(() -> count(call) > 0);
        assertTrue(count(call) > 0);
    }
}
