/*
 * Runs the realm_of_fantasy Processing sketch end to end in its own window, once per test, and
 * drives it with posted mouse and key events. Before any test, a separate JVM runs the
 * AuthServer.java source on a free port, and the http proxy properties send this JVM's web
 * requests there. Each test starts with no save or links file, waits until the sketch has drawn a
 * few frames, then checks the sketch's own fields, its window, the audio mixers and the files it
 * writes. After each test the sketch is stopped, its clip is closed, its frame is disposed and
 * both files are deleted again. Every wait goes through waitFor, so a state that never comes fails
 * the test instead of hanging it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.awt.PSurfaceAWT;
import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Each test starts the sketch as its main does, in a window of its own, and plays it
// with Processing's own mouse and key events, holding a press until the sketch,
// which polls mousePressed and keyPressed, has taken it.
class realm_of_fantasyTest {

	/**
	 * One child JVM shared by every test: started once in startAuthServer and destroyed in
	 * stopAuthServer.
	 */
	static Process authServer;
	/**
	 * Relative to the working directory, as is links; both are deleted around each test so each
	 * run starts without a save.
	 */
	File save = new File("data/last_save.dat");
	File links = new File("stubs/opened-links.txt");
	realm_of_fantasy sketch;
	/**
	 * Set by the exitActual override in start, which replaces Processing's usual ending of the
	 * JVM, so the quit test can observe the exit and the test run goes on.
	 */
	boolean exited;

	@BeforeAll
	static void startAuthServer() throws IOException {
		int port;
		// Port 0 makes the OS pick a free port; the socket is closed at once so the child process
		// can bind that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// Source-file launch with the same JDK as the tests; its stderr is inherited so server
		// errors appear in the test output.
		authServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AuthServer.java", "" + port)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Java's http proxy properties apply to every http URL connection in this JVM, so the
		// sketch's requests reach the local server whatever host they name.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		// Up to 30 s, since the child JVM must compile the source before it listens; a successful
		// connect means it is ready.
		waitFor(() -> {
			try (Socket socket = new Socket("localhost", port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		}, 30000);
	}

	@AfterAll
	static void stopAuthServer() {
		authServer.destroy();
	}

	@BeforeEach
	void startSketch() {
		save.delete();
		links.delete();
		start("realm_of_fantasy");
	}

	void start(String... args) {
		sketch = new realm_of_fantasy() {
			public void exitActual() {
				exited = true;
			}
		};
		PApplet.runSketch(args, sketch);
		// frameCount above 2 means setup has run and at least two draws have happened before a
		// test posts events.
		waitFor(() -> sketch.frameCount > 2, 10000);
	}

	@AfterEach
	void stopSketch() {
		sketch.exit();
		waitFor(() -> sketch.getSurface().isStopped(), 10000);
		if (sketch.clip != null)
			sketch.clip.close();
		((PSurfaceAWT.SmoothCanvas) sketch.getSurface().getNative()).getFrame().dispose();
		save.delete();
		links.delete();
	}

	/**
	 * Checks the condition at least once, then every 10 ms (10_000_000 ns); once the deadline
	 * passes it fails with the message instead of looping forever.
	 */
	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "attente dépassée");
			LockSupport.parkNanos(10_000_000);
		}
	}

	void nextFrames() {
		int frame = sketch.frameCount;
		// Waits for two more frames, e.g. from frame 40 until frameCount reaches 42, so at least
		// one whole draw runs after the posted events.
		waitFor(() -> sketch.frameCount > frame + 1, 10000);
	}

	void press(int x, int y, BooleanSupplier taken) {
		// The MOVE sets the position the sketch reads; the press is then held, with no release,
		// until taken holds, because the sketch only sees mousePressed while it is true during a
		// draw.
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, x, y, PApplet.LEFT, 1));
		waitFor(taken, 10000);
	}

	void click(int x, int y, BooleanSupplier taken) {
		press(x, y, taken);
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, x, y, PApplet.LEFT, 1));
		nextFrames();
	}

	void key(char key) {
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, Character.toUpperCase(key)));
		// The release follows straight away, so key suits only actions that need no wait for the
		// press to be taken.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, key, Character.toUpperCase(key)));
		nextFrames();
	}

	void type(String text, Supplier<String> zone) {
		for (char key : text.toCharArray()) {
			String before = zone.get();
			sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, Character.toUpperCase(key)));
			// Each character is held until the zone's text changes. If the text never changes,
			// waitFor fails after 10 s.
			waitFor(() -> !zone.get().equals(before), 10000);
			sketch.postEvent(new KeyEvent(null, 0, KeyEvent.RELEASE, 0, key, Character.toUpperCase(key)));
			nextFrames();
		}
	}

	void signIn(String pseudo, String motdepasse, String answer) {
		// From the home menu, the first click at the same spot only opens the sign-in screen
		// (menuID 2).
		if (sketch.menuID == 1)
			click(640, 300, () -> sketch.menuID == 2);
		click(640, 300, () -> sketch.M02_textzone01.isEmpty());
		type(pseudo, () -> sketch.M02_textzone01);
		click(640, 400, () -> sketch.M02_textzone02.isEmpty());
		type(motdepasse, () -> sketch.M02_textzone02);
		// answer is the text the button must show after the server replies, e.g. "Succès!" or
		// "Echec!".
		click(640, 500, () -> sketch.M02_button03.equals(answer));
	}

	void startNewGame() {
		// Only a pair listed in the accounts file read by the server signs in.
		signIn("heros1", "dragon34", "Succès!");
		waitFor(() -> sketch.menuID == 3, 10000);
		click(640, 300, () -> sketch.menuID == 4);
		waitFor(save::exists, 10000);
	}

	List<String> saved() throws IOException {
		return Files.readAllLines(save.toPath());
	}

	static int openSoundLines() {
		// Sums the source lines held open across all mixers; the hover check compares this count
		// before and after.
		return Arrays.stream(AudioSystem.getMixerInfo()).mapToInt(info -> AudioSystem.getMixer(info).getSourceLines().length).sum();
	}

	// Job 1
	@Test
	void startsOnHomeMenuWithTitleAndMusic() {
		assertEquals(1, sketch.menuID);
		assertEquals("Realm Of Fantasy", ((PSurfaceAWT.SmoothCanvas) sketch.getSurface().getNative()).getFrame().getTitle());
		assertTrue(sketch.clip.isRunning());

		// each hover sound gives back its line once played
		int lines = openSoundLines();
		// Alternating between y 300 and y 100 moves the pointer on and off a button four times to
		// set off the hover sounds.
		for (int y : new int[] { 300, 100, 300, 100 }) {
			sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, 640, y, 0, 0));
			nextFrames();
		}
		waitFor(() -> openSoundLines() == lines, 10000);
	}

	// Job 2
	@Test
	void signInAsksTheServerOnlyWithBothZonesFilled() {
		click(640, 300, () -> sketch.menuID == 2);
		click(640, 300, () -> sketch.M02_textzone01.isEmpty());
		type("heros1", () -> sketch.M02_textzone01);
		// With the password zone empty, no server answer is expected, so the click waits only for
		// the press to register and the button must still read "Connexion".
		click(640, 500, () -> sketch.mousePressed);
		nextFrames();
		assertEquals("Connexion", sketch.M02_button03);

		signIn("heros1", "dragon1", "Echec!");
		waitFor(() -> sketch.M02_button03.equals("Connexion"), 10000);
		assertEquals(2, sketch.menuID);

		signIn("heros1", "dragon34", "Succès!");
		waitFor(() -> sketch.menuID == 3, 10000);
		assertEquals("heros1", sketch.pseudo);
	}

	// Job 3
	@Test
	void signInScreenHelpAndBack() throws Exception {
		click(640, 300, () -> sketch.menuID == 2);
		Supplier<Window> help = () -> Arrays.stream(Window.getWindows())
				.filter(window -> window.isVisible() && window instanceof Dialog && ((Dialog) window).getTitle().equals(">Aide<"))
				.findFirst().orElse(null);
		// the dialog is closed only once the sketch waits in its modal loop
		press(877, 500, () -> help.get() != null && Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(thread -> thread.getKey().getName().equals("Animation Thread") && Arrays.stream(thread.getValue())
						.anyMatch(frame -> frame.getClassName().equals("java.awt.WaitDispatchSupport"))));
		// The release is posted before the dialog is closed, so the sketch does not see the press
		// again once its modal loop returns.
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.RELEASE, 0, 877, 500, PApplet.LEFT, 1));
		// Disposing on the AWT event thread lets the sketch's modal wait end.
		EventQueue.invokeAndWait(help.get()::dispose);
		nextFrames();
		assertFalse(sketch.M02_showHelp);

		click(403, 500, () -> sketch.menuID == 1);
	}

	// Job 4
	@Test
	void registerAndWebsiteLinksOpenInTheBrowser() throws IOException {
		click(640, 400, links::exists);
		click(1238, 680, () -> {
			try {
				return Files.readAllLines(links.toPath()).size() == 2;
			} catch (IOException e) {
				return false;
			}
		});
		// Register opens first, then the website, so the file's line order is checked too.
		assertEquals(List.of("http://realm-game.example/projets/realm_of_fantasy/register.php",
				"http://realm-game.example/projets/realm_of_fantasy/index.php"), Files.readAllLines(links.toPath()));
	}

	// Job 5
	@Test
	void quitIconEndsTheProgram() {
		// Press only: the sketch exits while the button is held, so no release follows.
		press(42, 680, () -> exited);
		assertTrue(sketch.getSurface().isStopped());
	}

	// Job 6
	@Test
	void mainMenuStartsContinuesRestartsAndSignsOut() throws IOException {
		startNewGame();
		assertEquals(List.of("1", "Introduction"), saved());
		click(1238, 40, () -> sketch.menuID == 3);

		// A hand-written save at step 7 shows that continuing reads the file rather than memory.
		Files.write(save.toPath(), List.of("7", "Introduction"));
		click(640, 300, () -> sketch.menuID == 4);
		waitFor(() -> sketch.step == 7, 10000);
		click(1238, 40, () -> sketch.menuID == 3);

		click(640, 400, () -> sketch.menuID == 4);
		waitFor(() -> sketch.step == 1, 10000);
		assertEquals(List.of("1", "Introduction"), saved());
		click(1238, 40, () -> sketch.menuID == 3);

		click(640, 600, () -> sketch.menuID == 1);
		assertEquals("", sketch.pseudo);
	}

	// Job 7
	@Test
	void introductionPlaysToTheEndScreen() throws IOException {
		startNewGame();
		nextFrames();
		assertEquals(2, sketch.Nmusic);
		// Each triple is the x and y to click and the step the sketch must reach; step 99 comes
		// between 13 and 14, and 999 is the last.
		int[][] targets = { { 900, 550, 2 }, { 870, 435, 3 }, { 640, 200, 4 }, { 640, 690, 5 }, { 640, 200, 6 },
				{ 640, 200, 7 }, { 640, 200, 8 }, { 900, 500, 9 }, { 870, 435, 10 }, { 640, 200, 11 }, { 640, 690, 12 },
				{ 640, 200, 13 }, { 640, 200, 99 }, { 640, 200, 14 }, { 640, 200, 15 }, { 480, 515, 999 } };
		for (int[] target : targets)
			click(target[0], target[1], () -> sketch.step == target[2]);
		waitFor(() -> "End".equals(sketch.chapter), 10000);

		click(640, 400, () -> sketch.menuID == 3);
		assertEquals(List.of("999", "End"), saved());
	}

	@Test
	void introductionStartsWithoutItsMusicFiles() throws IOException {
		Path folder = Files.createTempDirectory("realm");
		folder.toFile().deleteOnExit();
		// The temporary sketch folder holds only a link to the real data folder, so the sketch
		// started there lacks every other file, including the music files.
		Files.createSymbolicLink(folder.resolve("data"), new File("data").getAbsoluteFile().toPath()).toFile().deleteOnExit();
		stopSketch();
		start("--sketch-path=" + folder, "realm_of_fantasy");
		startNewGame();
		click(900, 550, () -> sketch.step == 2);
		assertEquals(2, sketch.Nmusic);
	}

	// Job 8
	@Test
	void characterScreenAndGameBackButton() throws IOException {
		startNewGame();
		click(900, 550, () -> sketch.step == 2);
		click(1238, 110, () -> sketch.menuID == 5);
		click(1238, 40, () -> sketch.menuID == 4);
		click(1238, 40, () -> sketch.menuID == 3);
		assertEquals(List.of("2", "Introduction"), saved());
	}

	// Job 9
	@Test
	void keysSaveContinueAndGoHomeAndTheGameSavesEvery30Seconds() throws IOException {
		// Before sign-in, key '5' leaves the sketch on the home menu.
		key('5');
		assertEquals(1, sketch.menuID);
		startNewGame();
		click(900, 550, () -> sketch.step == 2);
		key('2');
		assertEquals(List.of("2", "Introduction"), saved());
		key('9');
		assertEquals(1, sketch.menuID);

		Files.write(save.toPath(), List.of("7", "Introduction"));
		key('5');
		waitFor(() -> sketch.menuID == 4 && sketch.step == 7, 10000);

		// With the file deleted, only the 30-second autosave can recreate it, hence the 40 s wait.
		save.delete();
		waitFor(save::exists, 40000);
		assertEquals(List.of("7", "Introduction"), saved());
	}
}
