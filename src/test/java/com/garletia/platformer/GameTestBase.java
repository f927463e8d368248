/*
 * Starts the real game on the headless backend for each test, with GL and the input mocked, and
 * drives it frame by frame at a fixed 1/60 s. Keys are simulated through two sets read by the
 * mocked Input: held keys stay down until removed, tapped keys last a single frame. The input
 * processor the game sets is captured so tests can send touch events to it. Reflection helpers
 * read and write private fields, searching superclasses too, so tests can inspect actors they
 * cannot reach otherwise.
 */
package com.garletia.platformer;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.garletia.platformer.core.MyGame;
import com.garletia.platformer.gameplay.actors.Player;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/** Starts the real game headless: only GL and the input are mocked; frames run at 1/60 s. */
public abstract class GameTestBase {
	/**
	 * Static so the single headless application is shared by all test classes in the same JVM.
	 */
	protected static HeadlessApplication app;
	protected final Set<Integer> held = new HashSet<>(), tapped = new HashSet<>();
	protected final Vector2 mouse = new Vector2();
	protected InputProcessor processor;
	protected MyGame game;

	@BeforeAll
	static void startBackend() throws Exception {
		// The backend is created only once; later test classes reuse it.
		if (app != null)
			return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative value stops the backend from rendering on its own, so the game only advances
		// through frames().
		config.updatesPerSecond = -1;
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// The GL stub reports every shader as compiled, every program as linked and every
		// framebuffer as complete, and hands out id 1, so shaders and framebuffers can be built
		// without a GPU.
		GL20 gl = mock(GL20.class);
		when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any());
		doAnswer(i -> ((IntBuffer) i.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any());
		Gdx.gl = Gdx.gl20 = gl;
		set(Gdx.graphics, "deltaTime", 1 / 60f);
	}

	@BeforeEach
	void startGame() {
		held.clear();
		tapped.clear();
		Input input = mock(Input.class);
		// A tapped key reads as both pressed and just pressed; a held key only as pressed.
		when(input.isKeyPressed(anyInt())).thenAnswer(i -> held.contains(i.getArgument(0)) || tapped.contains(i.getArgument(0)));
		when(input.isKeyJustPressed(anyInt())).thenAnswer(i -> tapped.contains(i.getArgument(0)));
		when(input.getX()).thenAnswer(i -> (int) mouse.x);
		when(input.getY()).thenAnswer(i -> (int) mouse.y);
		// Records whatever the game sets as input processor, so getInputProcessor and the tests
		// see the same value.
		doAnswer(i -> processor = i.getArgument(0)).when(input).setInputProcessor(any());
		when(input.getInputProcessor()).thenAnswer(i -> processor);
		Gdx.input = input;
		game = new MyGame();
		game.create();
		// Uses the same size as the desktop window.
		game.resize(1368, 768);
		// Runs 30 frames so bodies settle before each test starts.
		frames(30);
	}

	@AfterEach
	void stopGame() {
		// A test that disposed the game itself sets it to null.
		if (game != null)
			game.dispose();
	}

	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.render();
			// Clearing after each frame is what limits a tap to exactly one frame.
			tapped.clear();
		}
	}

	/** Presses a key for one frame. */
	protected void tap(int key) {
		tapped.add(key);
		frames(1);
	}

	protected void hold(int key, int n) {
		held.add(key);
		frames(n);
		// Only this key is released; others added to held stay down.
		held.remove(key);
	}

	protected Stage stage() {
		return get(game.getScreen(), "stage");
	}

	protected <T extends Actor> T actor(String name) {
		return stage().getRoot().findActor(name);
	}

	protected <T extends Actor> Array<T> all(Class<T> type) {
		Array<T> found = new Array<>();
		for (Actor a : stage().getActors())
			if (type.isInstance(a))
				found.add(type.cast(a));
		return found;
	}

	protected Player player() {
		return actor("player");
	}

	protected static Body body(Object actor) {
		return get(actor, "body");
	}

	/** Moves a body, in pixels, to stand still at (x, y). */
	protected static void place(Body body, float x, float y) {
		// Divides by 10 to turn pixels into world units, resets the rotation, stops the body and
		// wakes it so a sleeping body moves again.
		body.setTransform(x / 10f, y / 10f, 0);
		body.setLinearVelocity(0, 0);
		body.setAwake(true);
	}

	/** Screen coordinates of a stage position; headless graphics are 0 high, so unproject reads y as -screenY. */
	protected Vector2 screen(Vector2 stagePosition) {
		Vector2 v = stage().getViewport().project(stagePosition);
		// Flips y so that the backend's unproject, which reads it as -screenY, gives the stage
		// position back.
		return v.set(v.x, -v.y);
	}

	/** Points the mouse at a stage position, in pixels. */
	protected void aim(float x, float y) {
		mouse.set(screen(new Vector2(x, y)));
	}

	/**
	 * Looks the field up on the class, then on each superclass, and rethrows once there is no
	 * superclass left.
	 */
	protected static Field field(Class<?> c, String name) throws NoSuchFieldException {
		try {
			return c.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			if (c.getSuperclass() == null)
				throw e;
			return field(c.getSuperclass(), name);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) {
		try {
			Field f = field(o.getClass(), name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// Turns a missing or inaccessible field into a test failure.
			throw new AssertionError(e);
		}
	}

	/**
	 * Same lookup as get, but lets reflection errors propagate to the caller.
	 */
	protected static void set(Object o, String name, Object value) throws ReflectiveOperationException {
		Field f = field(o.getClass(), name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
