/*
 * Runs a Processing sketch for a point-and-click story game whose screen is picked on every frame
 * by menuID: home, login, main menu, in-game and character sheet. draw() hands each frame to one
 * display method, which draws its buttons, polls mouse and key state itself, and sets menuID to
 * move to another screen. In-game progress is the step counter, which displayChapter_Intro
 * advances on clicks; saveStats and loadStats write and read it as a two-line save file in the
 * data folder. Music runs through one shared looping Java Sound clip, and each click or hover
 * sound gets its own short clip.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

import processing.core.PApplet;
import processing.core.PImage;
import processing.data.StringList;

/**
 * All game state lives in fields because Processing calls draw() once per frame; menuID, step, the
 * timers and the *_sound flags carry decisions from one frame to the next.
 */
public class realm_of_fantasy extends PApplet {

	String game_name;
	PImage game_icon;
	PImage cursor_01;
	/**
	 * saveStats and deleteStats resolve this name with dataFile(), and loadStats passes it bare to
	 * loadStrings(), which also searches the data folder, so all of them reach the same file.
	 */
	static final String LASTSAVE_FILE = "last_save.dat";
	/**
	 * Built from dataPath() so it points at the file saveStats writes; the menus call exists() on
	 * it every frame to choose between continuing and starting a new game.
	 */
	File lastsave_file;
	String pseudo;
	/**
	 * Number of the music track now loaded; playMusic compares against it to skip reloading the
	 * same track.
	 */
	int Nmusic;
	File soundFile;
	AudioInputStream audioIn;
	/**
	 * The single looping music clip, replaced and closed by playMusic when the track changes.
	 */
	Clip clip;
	/**
	 * 1 home, 2 login, 3 main menu, 4 in-game, 5 character screen; draw() ignores any other value
	 * and draws nothing.
	 */
	int menuID;
	PImage game_logo;
	int colorMButtonsBackground;
	int colorMButtonsBackground_Hover;
	int colorMButtonsText;
	int colorMTextzoneBackground;
	int colorMTextzoneBackground_Hover;
	int colorMSpecialButtonsBackground;
	int colorMSpecialButtonsBackground_Hover;
	PImage M01_Home;
	PImage quit_button;
	PImage website_button;
	PImage M02_Auth;
	String M02_textzone01;
	String M02_textzone02;
	String M02_button03;
	/**
	 * Counts frames while the login button shows its result label; displayM02_Auth uses it to
	 * decide when to act on that result.
	 */
	int M02_button03_timer;
	PImage back_button;
	PImage help_button;
	PImage editing_pic;
	boolean M02_showHelp;
	boolean M02_showEditing01;
	boolean M02_showEditing02;
	PImage M03_Principal;
	String M03_button01;
	String M03_button02;
	/**
	 * Each *_sound flag is true while the mouse is over its button, so the hover sound plays once
	 * on entry rather than on every frame; leaving the button resets it.
	 */
	boolean M01_button01_sound;
	boolean M01_button02_sound;
	boolean M01_button03_sound;
	boolean M01_button04_sound;
	boolean M02_button03_sound;
	boolean M02_button04_sound;
	boolean M02_button05_sound;
	boolean M03_button01_sound;
	boolean M03_button02_sound;
	boolean M03_button03_sound;
	boolean M03_button04_sound;
	boolean M05_button01_sound;
	/**
	 * Dialog texts indexed by number; displayChapter_Intro picks one per step.
	 */
	String[] dialogList;
	String dialogBox_txt;
	textBox dialog;
	/**
	 * Centre and size of the in-game dialog box: x 640 is half the 1280 window width, and with
	 * height 150 the box spans y 550 to 700.
	 */
	int dialogBox_constX = 640;
	int dialogBox_constY = 625;
	int dialogBox_constWidth = 1020;
	int dialogBox_constHeight = 150;
	/**
	 * time_tmp holds the last second() value seen and save_counter counts how many times it
	 * changed, which drives the 30-second autosave.
	 */
	int time_tmp;
	int save_counter;
	/**
	 * One-shot requests read and cleared on the first in-game frame: continuer loads the save,
	 * nouvelle_partie starts at step 1.
	 */
	boolean M04_continuer;
	boolean M04_nouvelle_partie;
	boolean M04_button01_sound;
	boolean M04_button02_sound;
	boolean M04_button999_sound;
	int colorIGButtonsBackground;
	int colorIGButtonsBackground_Hover;
	int colorIGInterface;
	PImage M04_character_button;
	PImage M05_characterIT_background;
	PImage intro01;
	PImage bateau;
	PImage vets;
	PImage door;
	PImage goleft;
	PImage ile;
	PImage forest01;
	PImage forest02;
	PImage towndoor;
	/**
	 * Story progress: values up to 100 belong to the introduction and 999 is the end screen; it is
	 * what saveStats stores.
	 */
	int step;
	String chapter;

	// ************************************************ SETUP ************************************************

	public void setup() {

		// Chargement de l'icone, du nom et du curseur du jeu.

		game_name = "Realm Of Fantasy";
		game_icon = loadImage("img/game_icon.png");
		cursor_01 = loadImage("img/cursor_01.png");
		surface.setTitle(game_name);
		surface.setIcon(game_icon);
		// The cursor image's hotspot is set at pixel (1, 1), near its top-left corner.
		surface.setCursor(cursor_01, 1, 1);

		// Chargement du fichier de dernière sauvegarde

		lastsave_file = new File(dataPath(LASTSAVE_FILE));

		// Chargement de varaibles initiales

		pseudo = "";
		// Starts at 1 because track 1 is loaded just below, so the menus' playMusic(1) calls find
		// nothing to change and don't restart it.
		Nmusic = 1;

		// Chargement de la musique dans le jeu

		try {
			// Tracks are read from sketchPath()/wav/music<N>.wav.
			soundFile = new File(sketchPath() + "/wav/music" + Nmusic + ".wav");
			audioIn = AudioSystem.getAudioInputStream(soundFile);
			clip = AudioSystem.getClip();
			clip.open(audioIn);
			// The stream can be closed once the clip is opened, because a Clip loads its audio
			// data when opened.
			audioIn.close();
			clip.loop(clip.LOOP_CONTINUOUSLY);
		} catch (UnsupportedAudioFileException e) {
			// Audio failures are only printed and setup carries on without music; clip stays null
			// if getClip() was never reached, which playMusic checks.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}

		// Chargement ImageS, couleurs et autres elements relatif aux menus

		game_logo = loadImage("img/game_logo.png");
		// color() with four arguments takes alpha last, so these are semi-transparent fills drawn
		// over the background images.
		colorMButtonsBackground = color(155, 155, 155, 155);
		colorMButtonsBackground_Hover = color(200, 200, 200, 200);
		colorMButtonsText = color(0, 0, 0, 200);
		colorMTextzoneBackground = color(155, 155, 100, 155);
		colorMTextzoneBackground_Hover = color(200, 200, 155, 200);
		colorMSpecialButtonsBackground = color(155, 155, 155, 55);
		colorMSpecialButtonsBackground_Hover = color(200, 200, 200, 100);
		M01_Home = loadImage("img/M01_Home.png");
		quit_button = loadImage("img/M01_quit_button.png");
		// Icons are shrunk to 32x32 so they fit inside the 41x40 button rectangles drawn behind
		// them.
		quit_button.resize(32, 32);
		website_button = loadImage("img/M01_website_button.png");
		website_button.resize(32, 32);
		M02_Auth = loadImage("img/M01_Home.png");
		M02_textzone01 = "Pseudo";
		M02_textzone02 = "Mot de passe";
		M02_button03 = "Connexion";
		back_button = loadImage("img/M02_back_button.png");
		back_button.resize(56, 56);
		help_button = loadImage("img/M02_help_button.png");
		help_button.resize(52, 52);
		editing_pic = loadImage("img/M02_editing_pic.png");
		editing_pic.resize(30, 30);
		M02_showHelp = false;
		M02_showEditing01 = false;
		M03_Principal = loadImage("img/M01_Home.png");
		M03_button01 = "Nouvelle partie";
		// The main-menu labels are set again on every frame from the save file's existence; these
		// are only initial values.
		M03_button02 = "";

		// Definition du bool des sonss play(1) ou pas(0)

		M01_button01_sound = false;
		M01_button02_sound = false;
		M01_button03_sound = false;
		M01_button04_sound = false;
		M02_button03_sound = false;
		M02_button04_sound = false;
		M02_button05_sound = false;
		M03_button01_sound = false;
		M03_button02_sound = false;
		M03_button03_sound = false;
		M03_button04_sound = false;
		M05_button01_sound = false;
		M04_button01_sound = false;
		M04_button02_sound = false;
		M04_button999_sound = false;

		// Z-plan

		menuID = 1; // premier menu
		// background(PImage) needs an image the same size as the 1280x720 window set in
		// settings().
		background(M01_Home);

		// Chargement des textes dans les dialogbox

		loadDialogs();

		// Chargement variables de sauvegardes

		time_tmp = 0;
		save_counter = 0;
		M04_continuer = false;
		M04_nouvelle_partie = false;

		// Navigation in game

		colorIGButtonsBackground_Hover = color(255, 125, 75, 200);
		colorIGButtonsBackground = color(200, 75, 25, 155);
		colorIGInterface = color(0, 0, 0, 100);

		// Inventaire et GEP

		M04_character_button = loadImage("img/M05_character_button.png");
		M04_character_button.resize(32, 32);
		M05_characterIT_background = loadImage("img/M05_characterIT_background.png");

		// Images

		intro01 = loadImage("img/intro01bis.png");
		ile = loadImage("img/Intro01.png");
		bateau = loadImage("img/bateau01.png");
		vets = loadImage("img/vets.png");
		door = loadImage("img/door.png");
		forest01 = loadImage("img/forest01.png");
		forest02 = loadImage("img/forest02.png");
		towndoor = loadImage("img/towndoor.png");
		goleft = loadImage("img/flèche.png");
	}

	// ************************************************ DRAW ************************************************

	public void draw() {
		// Only one screen method runs per frame; each one paints its own full background, so
		// whatever the last screen drew is covered.
		if (menuID == 1)
			displayM01_Home();

		else if (menuID == 2)
			displayM02_Auth();

		else if (menuID == 3)
			displayM03_Principal();

		else if (menuID == 4)
			displayM04_InGame();

		else if (menuID == 5)
			displayM05_Character();

	}

	// ************************************************ CONTROLLER ************************************************

	public void keyPressed() {

		// 0 : Affiche le pseudonyme personnel et la step

		if (key == '0') {
			// Debug key: prints the logged-in name, or a notice, and then the current step.
			if (pseudo != "")
				println("Pseudo en ligne : " + pseudo);
			else
				println("Aucun pseudo en ligne.");
			println(step);
		}

		// 5 : continuer un partie

		else if (key == '5' && lastsave_file.exists() == true) {
			// Works from any screen while a save exists; the flag makes displayM04_InGame load the
			// save on its next frame.
			M04_continuer = true;
			menuID = 4;
		}

		// 2 : save in-game

		else if (key == '2' && menuID == 4) {
			// Manual save, accepted only on the in-game screen, where step and chapter have been
			// set.
			saveStats();
		}

		// 9 : to menu principal

		else if (key == '9') {
			// Returns to the home screen; displayM01_Home clears pseudo on every frame, so this
			// also logs the player out.
			menuID = 1;
		}

	}

	// ************************************************ activation des textes ************************************************

	public void loadDialogs() {
		// 999 slots cover indexes 0 to 998; only the indexes assigned below hold text, and index
		// 899 is the one used by step 99.
		dialogList = new String[999];

		dialogList[0] = "Bienvenue dans Realm Of Fantasy ! Pour démarrer, munis-toi d'une souris, et clique sur le lit.";

		dialogList[1] = "Bravo ! Maintenant, prend ces vêtements.";

		dialogList[2] = "C'est bien. Maintenant dépêche toi, tu vas rater le ferry.";

		dialogList[3] = "Le ciel se couvre... Une tempête fait rage !";

		// split() on single spaces turns each extra space into an empty word, and create() still
		// adds a space for each one, so a run of padding fills the current line and pushes the
		// text after it onto a later line of the box; entries 303, 309 and 311 work the same way.
		dialogList[4] = " - C'était un cauchemar...                                                          *Une nouvelle journée débute*";

		dialogList[5] = "Munis-toi d'une souris, et clique sur le lit.";

		dialogList[6] = "Bravo ! Maintenant, prend ces vêtements.";

		dialogList[7] = "C'est bien. Maintenant dépêche toi, tu vas rater le ferry.";

		dialogList[8] = "Le ciel se couvre... Une tempête fait rage !                                        - Cette fois c'est bien réel !";

		dialogList[899] = "...";

		dialogList[9] = "- Où suis-je?";

		dialogList[10] = "Garde 1 : *????????????????????*                                                   Garde 2 : *?????????????????*";

		dialogList[11] = "1. Je... Ne comprends pas votre langue.                                            2. *rentrer quand même*";

		dialogList[12] = "Quel est cet endroit ?";

		dialogList[13] = " Vieillard : Je t'attendais... As tu ton livre Realm of Fantasy ?";

		dialogList[131] = "Non, il a dû couler, où tomber sur la plage peut-être...";
		
		dialogList[132] = "Les gardes m'ont pris mes affaires.";

		dialogList[14] = "* Le vieil homme discute avec les gardes, il parle aussi leur langue*";

		dialogList[15] = " Vieillard : Tu dois, en gage de ta bonne foi, ramener de la forêt une fleur feu bleu, une violette et une verte, ensuite, ils nous laisseront entrer.";
	}

	// ************************************************ classe ************************************************

	class textBox {

		/**
		 * palier is the index of the first wrapped line shown, number_line is how many lines fit,
		 * number_carac is the most characters per line and top is the y of the first line.
		 */
		int xCenter;
		int yCenter;
		String texte;
		int xWidth;
		int yHeight;
		float textsize;
		StringList sentence = new StringList();
		int palier = 0;
		int number_line;
		float number_carac;
		float top;
		boolean click;

		textBox(String texte_, int x, int y, int wi, int he, int textsize_) {

			// Creation de l'instance

			texte = texte_;
			xCenter = x;
			yCenter = y;
			xWidth = wi;
			yHeight = he;
			textsize = textsize_;
			// Derived from the box size; for the dialog box (1020x150, text 24): number_line =
			// (int)((150 - 12) / 25) = 5 and number_carac = (int)((1020 - 12) / 12) = 84, treating
			// a character as half the text size wide.
			number_line = (int) ((yHeight - (textsize / 2)) / (textsize + 1));
			number_carac = (int) ((xWidth - (textsize / 2)) / (textsize / 2));
			// yHeight / 2 is integer division but the text terms are float; for the dialog box:
			// 625 - 75 + 6 + 12 = 568.
			top = yCenter - yHeight / 2 + textsize / 4 + textsize / 2;

		}

		/**
		 * Greedy word wrap: words join the current line until the next one would reach
		 * number_carac characters, then a new line starts; call it once per instance, because it
		 * extends the existing list.
		 */
		public void create() {

			// Transformer le Texte en une StringList d'une taille constante avec les ESPACES

			int count = 0;
			String[] word = split(texte, " ");
			// Every word is added with a leading space, so each wrapped line begins with a space.
			sentence.set(0, "");

			// The test uses the line's length before the extra space and is strict: a line of 70
			// characters takes a 13-character word (83 < 84) but not a 14-character one.
			for (int i = 0; i < word.length; i++)
				if (sentence.get(count).length() + word[i].length() < number_carac)
					sentence.set(count, sentence.get(count) + " " + word[i]);

				else {
					// The word that did not fit opens the new line even if it is longer than
					// number_carac on its own.
					sentence.append("");
					count++;
					sentence.set(count, sentence.get(count) + " " + word[i]);
				}
		}

		/**
		 * Draws the white rounded box (corner radius 15) and the wrapped text, one row every
		 * textsize pixels from top.
		 */
		public void affichage() {

			rectMode(CENTER);
			textAlign(LEFT, CENTER);
			textSize(textsize);
			fill(255);
			rect(xCenter, yCenter, xWidth, yHeight, 15);
			fill(0);
			stroke(0);
			// With more wrapped lines than fit, only number_line rows are drawn, starting at
			// palier; otherwise every line is drawn from the first.
			if (number_line < sentence.size())
				for (int i = 0; i < number_line; i++)
					text(sentence.get(palier + i), xCenter - xWidth / 2 + textsize / 4, 
							i * textsize + top);
			else {
				for (int i = 0; i < sentence.size(); i++)
					text(sentence.get(i), xCenter - xWidth / 2 + textsize / 4, 
							i * textsize + top);
			}
			// Restores horizontal CENTER alignment, which screens such as displayEnd rely on
			// without setting it themselves.
			textAlign(CENTER);
		}

		/**
		 * Each call made while the mouse is strictly inside the box scrolls by one line, clamped
		 * so the last page ends on the last line: with 8 lines and 5 rows, palier stops at 3.
		 */
		public void update() {

			// Défilement (après un clic)

			if (mouseX < xCenter + xWidth / 2 && mouseX > xCenter - xWidth / 2 && mouseY < yCenter + yHeight / 2 && mouseY > yCenter - yHeight / 2) {

				palier++;
				if (palier > sentence.size() - number_line)
					palier = sentence.size() - number_line;

			}
		}

		/**
		 * True once the last page is showing, i.e. the line count equals visible rows plus scroll
		 * offset: 8 == 5 + 3.
		 */
		public boolean del() {

			// Suppression

			if (sentence.size() == number_line + palier) {
				return true;
			}
			
			else return false;
		}

		/**
		 * Prints the scroll state and every wrapped line to the console.
		 */
		public void debugg() {
			println("palier = " + palier);
			println("sentencesize = " + sentence.size());
			println("number_line = " + number_line);
			println("---------------------");
			printArray(sentence);
			println("---------------------");
		}
	}

	public void displayM05_Character() {
		imageMode(CENTER);
		rectMode(CENTER);
		background(M05_characterIT_background);
		// Switches back to the menu track if the game track was playing.
		playMusic(1);

		// Panneau GOH

		rectMode(RECT);
		fill(colorIGInterface);
		// Dark translucent panel from the top-left corner, width / 3.5 wide (about 366 px at 1280)
		// and the full window height.
		rect(0, 0, width / 3.5f, height);
		textSize(30);
		text("Inventaire", 185, 50);
		text("Gestion du personnage", 820, 50);
		rectMode(CENTER);

		// Bouton Back

		if (mouseX > width - width / 30 - 31 && mouseX < width - width / 30 + 31 && mouseY > height / 18 - 30
				&& mouseY < height / 18 + 30) {

			if (!M05_button01_sound) {
				playSound(2);
				M05_button01_sound = true;
			}

			fill(colorMSpecialButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// Back to the in-game screen; step is untouched, so play resumes where it left
				// off. The 200 ms pause gives the user time to release the button before the next
				// screen polls mousePressed.
				menuID = 4;
				delay(200);
			}

		}

		else {

			M05_button01_sound = false;
			fill(colorMSpecialButtonsBackground);

		}

		// The backdrop rectangle takes the fill chosen above and is drawn before the icon so the
		// icon sits on top.
		rect(width - width / 30, height / 18, 62, 60);
		image(back_button, width - width / 30, height / 18);

		// Tableau ITs

		int[] ITs = new int[99];

	}

	public void displayM04_InGame() {
		imageMode(CENTER);
		rectMode(CENTER);

		// Loading/Creation de save

		if (M04_continuer == true) {
			// Each flag is cleared right away so the load or new-game setup runs on one frame
			// only.
			M04_continuer = false;
			loadStats();
		}

		else if (M04_nouvelle_partie == true) {
			M04_nouvelle_partie = false;
			step = 1;
			chapter = "Introduction";
			// The first save is written immediately, so the save file exists and the main menu
			// switches to "Continuer" from now on.
			saveStats();
		}

		// Sauvegarde toutes les 30 secondes

		if (time_tmp != second())
			save_counter++;

		// save_counter goes up on each frame where second() differs from the stored value, i.e.
		// once per clock second while this screen is drawn; at 30 the game saves and the count
		// restarts, so only time spent in game counts.
		time_tmp = second();

		if (save_counter >= 30) {
			saveStats();
			save_counter = 0;
		}

		// Les différentes étapes du jeu.

		if (step <= 100) {
			// Steps 1 to 15 and 99 all fall in this range and are handled by displayChapter_Intro.
			chapter = "Introduction";
			displayChapter_Intro(step);
		}

		else if (step == 999) {
			chapter = "End";
			// After the last intro click step is 999 and the end screen is shown instead.
			displayEnd();
		}

		// Menu de navigation in-game (après le contenu!!)

		if (step != 999) {
			// Drawn after the story content so the buttons sit on top; the end screen has its own
			// return button and gets none of these.
			displayGameInterface();
		}

	}

	public void displayGameInterface() {
		imageMode(CENTER);
		rectMode(CENTER);

		// Bouton Personnage

		if (mouseX > width - width / 30 - 20 && mouseX < width - width / 30 + 20 && mouseY > height / 18 - 20 + 70
				&& mouseY < height / 18 + 20 + 70) {

			if (!M04_button01_sound) {
				playSound(2);
				M04_button01_sound = true;
			}

			fill(colorIGButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// Opens the character screen; its back button sets menuID back to 4.
				menuID = 5;
				delay(200);
			}

		}

		else {

			M04_button01_sound = false;
			fill(colorIGButtonsBackground);

		}

		rect(width - width / 30, height / 18 + 70, 41, 40);
		image(M04_character_button, width - width / 30, height / 18 + 70);

		// Bouton Back

		if (mouseX > width - width / 30 - 31 && mouseX < width - width / 30 + 31 && mouseY > height / 18 - 30
				&& mouseY < height / 18 + 30) {

			if (!M04_button02_sound) {
				playSound(2);
				M04_button02_sound = true;
			}

			fill(colorMSpecialButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// Progress is saved before leaving for the main menu so "Continuer" resumes at
				// this step.
				saveStats();
				menuID = 3;
				delay(200);
			}

		}

		else {

			M04_button02_sound = false;
			fill(colorMSpecialButtonsBackground);

		}

		rect(width - width / 30, height / 18, 62, 60);
		image(back_button, width - width / 30, height / 18);
	}

	/**
	 * A new textBox is built on every call, i.e. every frame, so the text is rewrapped each time
	 * and palier is always 0: only the first number_line rows (5 at size 24) are shown.
	 */
	public void displayGameDialog(String dialogTMP, int textSize) {

		dialogBox_txt = dialogTMP;
		dialog = new textBox(dialogBox_txt, dialogBox_constX, dialogBox_constY, dialogBox_constWidth,
				dialogBox_constHeight, textSize);
		dialog.create();
		dialog.affichage();

	}

	public void displayChapter_Intro(int stepTMP) {

		// Switches to track 2 on the first intro frame; later calls change nothing until another
		// screen asks for track 1.
		playMusic(2);

		if (stepTMP == 1) {
			background(intro01);
			image(vets, width / 2, height / 2);
			displayGameDialog(dialogList[0], 24);
			// Click areas are fixed window coordinates matching the 1280x720 background art;
			// mousePressed is tested without mouseButton, so any mouse button advances.
			if (mouseX > 700 && mouseX < 1280 && mouseY > 400 && mouseY < 700 && mousePressed == true) {
				step = 2;
				// Without the pause the same held press would also satisfy the next step's "any
				// click" test on the following frame.
				delay(200);
			}
		}

		else if (stepTMP == 2) {
			background(intro01);
			image(vets, width / 2, height / 2);
			displayGameDialog(dialogList[1], 24);
			// A 60x50 area that the player must click to pick up the clothes.
			if (mouseX > 840 && mouseX < 900 && mouseY > 410 && mouseY < 460 && mousePressed == true) {
				step = 3;
				delay(200);
			}
		}

		else if (stepTMP == 3) {
			background(intro01);
			displayGameDialog(dialogList[2], 24);
			// Steps that test only mousePressed advance on a click anywhere in the window.
			if (mousePressed == true) {
				step = 4;
				delay(200);
			}
		}

		else if (stepTMP == 4) {
			background(intro01);
			// The door is drawn at the bottom centre (x 640), and its 50x60 hit box surrounds that
			// point.
			image(door, width / 2, 690);
			if (mouseX > 615 && mouseX < 665 && mouseY > 665 && mouseY < 725 && mousePressed == true) {
				step = 5;
				delay(200);
			}
		}

		else if (stepTMP == 5) {
			background(bateau);
			if (mousePressed == true) {
				step = 6;
				delay(200);
			}
		}

		else if (stepTMP == 6) {
			background(bateau);
			displayGameDialog(dialogList[3], 24);
			if (mousePressed == true) {
				step = 7;
				delay(200);
			}
		}

		else if (stepTMP == 7) {
			// Black screen behind the dream-ending text.
			background(0);
			displayGameDialog(dialogList[4], 24);
			if (mousePressed == true) {
				step = 8;
				delay(200);
			}
		}

		else if (stepTMP == 8) {
			background(intro01);
			displayGameDialog(dialogList[5], 24);
			image(vets, width / 2, height / 2);
			// Same scene as step 1 but with a shorter bed area, y 400 to 600 instead of 400 to
			// 700.
			if (mouseX > 700 && mouseX < 1280 && mouseY > 400 && mouseY < 600 && mousePressed == true) {
				step = 9;
				delay(200);
			}
		}

		else if (stepTMP == 9) {
			background(intro01);
			displayGameDialog(dialogList[6], 24);
			image(vets, width / 2, height / 2);
			if (mouseX > 840 && mouseX < 900 && mouseY > 410 && mouseY < 460 && mousePressed == true) {
				step = 10;
				delay(200);
			}
		}

		else if (stepTMP == 10) {
			background(intro01);
			displayGameDialog(dialogList[7], 24);
			if (mousePressed == true) {
				step = 11;
				delay(200);
			}
		}

		else if (stepTMP == 11) {
			background(intro01);
			image(door, width / 2, 690);
			if (mouseX > 615 && mouseX < 665 && mouseY > 665 && mouseY < 725 && mousePressed == true) {
				step = 12;
				delay(200);
			}
		}

		else if (stepTMP == 12) {
			background(bateau);
			if (mousePressed == true) {
				step = 13;
				delay(200);
			}
		}

		else if (stepTMP == 13) {
			background(bateau);
			displayGameDialog(dialogList[8], 24);
			if (mousePressed == true) {
				// Jumps to 99 rather than 14; 99 is still at most 100, so it stays in the
				// introduction.
				step = 99;
				delay(200);
			}
		}

		else if (stepTMP == 99) {
			background(0);
			// Step 99 shows dialog 899, the "..." placed between the storm and the island.
			displayGameDialog(dialogList[899], 24);
			if (mousePressed == true) {
				step = 14;
				delay(200);
			}
		}

		else if (stepTMP == 14) {
			background(ile);
			displayGameDialog(dialogList[9], 24);
			if (mousePressed == true) {
				step = 15;
				delay(200);
			}
		}

		else if (stepTMP == 15) {
			background(ile);
			image(goleft, 480, 515);
			if (mouseX > 450 && mouseX < 510 && mouseY > 495 && mouseY < 535 && mousePressed == true) {
				// Clicking the arrow ends the demo by setting the end step.
				step = 999;
				delay(200);
			}
		}

	}

	/**
	 * End-of-demo screen, drawn on top of a flat grey background with the menu music.
	 */
	public void displayEnd() {

		// Base d'un menu

		background(55, 55, 55);
		playMusic(1);

		fill(10, 10, 10);
		textSize(100);
		text("Fin de démo !", width / 2, height / 3);

		// Bouton retour

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 370 && mouseY < 430) {
			// Same hover-sound pattern as the menu buttons, using sound 1.
			if (!M04_button999_sound) {
				playSound(1);
				M04_button999_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {

				// The save still holds step 999, so "Continuer" later reopens this end screen.
				saveStats();
				menuID = 3;
				delay(200);
			}

		}

		else {

			M04_button999_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 400, 620, 60);
		textSize(42);
		text("Retour au menu principal", width / 2, 415);

	}

	public void displayM01_Home() {

		// Cleared on every frame here, so any path back to the home screen logs the player out.
		pseudo = "";
		imageMode(CENTER);
		rectMode(CENTER);
		background(M01_Home);
		image(game_logo, width / 2, 140);
		playMusic(1);

		// Bouton connexion

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 270 && mouseY < 330) {

			if (!M01_button01_sound) {
				playSound(1);
				M01_button01_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// Opens the login screen.
				menuID = 2;
				delay(200);
			}

		}

		else {

			M01_button01_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 300, 620, 60);

		// Bouton s'inscrire

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 370 && mouseY < 430) {

			if (!M01_button02_sound) {
				playSound(1);
				M01_button02_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {

				// Opens the registration page in the system browser; the 500 ms pause keeps a held
				// press from opening many browser tabs.
				link("http://realm-game.example/projets/realm_of_fantasy/register.php");
				delay(500);
			}

		}

		else {

			M01_button02_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 400, 620, 60);

		// Icone quit

		if (mouseX > width / 30 - 20 && mouseX < width / 30 + 20 && mouseY > height - width / 32 - 20
				&& mouseY < height - width / 32 + 20) {

			if (!M01_button03_sound)
				M01_button03_sound = true;

			fill(255, 100, 100, 200);

			if (mousePressed == true && mouseButton == LEFT) {
				println("Fermeture du jeu...");
				// Ends the sketch from inside draw().
				exit();
			}

		}

		else {

			M01_button03_sound = false;
			fill(200, 55, 55, 155);

		}

		rect(width / 30, height - width / 32, 41, 40);
		image(quit_button, width / 30, height - width / 32);

		// Indicateur de version

		textSize(14);
		fill(200, 80, 80, 255);
		// Right-aligned in effect by placing the centred text 75 px from the right edge.
		text("Demo Version Alpha", width - 75, 15);

		// Icone du site web

		if (mouseX > width - width / 30 - 20 && mouseX < width - width / 30 + 20 && mouseY > height - width / 32 - 20
				&& mouseY < height - width / 32 + 20) {

			if (!M01_button04_sound)
				M01_button04_sound = true;

			fill(100, 100, 200, 200);

			if (mousePressed == true && mouseButton == LEFT) {
				// Opens the game's website in the system browser, with the same 500 ms pause as
				// the register button.
				link("http://realm-game.example/projets/realm_of_fantasy/index.php");
				delay(500);
			}

		}

		else {

			M01_button04_sound = false;
			fill(55, 55, 155, 155);

		}

		rect(width - width / 30, height - width / 32, 41, 40);
		image(website_button, width - width / 30, height - width / 32);

		// Écriture sur les boutons

		textSize(42);
		// Labels are drawn after all the rectangles so they sit on top; y 315 and 415 sit 15 px
		// below the rectangle centres because text() positions the baseline.
		textAlign(CENTER);
		fill(colorMButtonsText);
		text("Se connecter", width / 2, 315); // Bouton Connexion
		text("S'inscrire", width / 2, 415); // Bouton Inscription

	}

	// ************************************************ AUTH ************************************************

	public void displayM02_Auth() {

		// Cleared on every frame; a successful login sets it again further down in the same frame,
		// just before leaving this screen.
		pseudo = "";
		imageMode(CENTER);
		rectMode(CENTER);
		background(M01_Home);
		image(game_logo, width / 2, 140);
		playMusic(1);

		// Bouton textzone01 (pseudonyme)

		fill(colorMButtonsBackground);

		// Field 1 hit box: 620x60 around (640, 300), the same spot as the home screen's first
		// button.
		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 270 && mouseY < 330) {

			fill(colorMTextzoneBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// A click wipes the field, placeholder included; while the button is held the
				// field is wiped again on each frame after the pause.
				M02_textzone01 = "";
				delay(200);
			}

			// Typing is accepted only after the placeholder has been cleared and only while the
			// mouse stays over the field.
			if (M02_textzone01 != "Pseudo") {

				M02_showEditing01 = true;

				// Un clic permet l'édition

				if (keyPressed == true && M02_textzone01.length() <= 16)
					if (key >= 'A' && key <= 'Z'
							|| key >= 'a' && key <= 'z' || key >= '0' && key <= '9') {
						// Only ASCII letters and digits are kept, read from the polled key field.
						// The length test runs before the append, so a 16-character name takes one
						// more key and stops at 17.
						M02_textzone01 += key;
						// Without the pause a held key would add one character per frame.
						delay(200);
					}
			}

			else M02_showEditing01 = false;

		}

		else {

			fill(colorMTextzoneBackground);
			M02_showEditing01 = false;

		}

		rect(width / 2, 300, 620, 60); // Creation du bouton
		// The pencil icon appears at width / 1.39 (about 921 px) while the field accepts typing.
		if (M02_showEditing01)
			image(editing_pic, width / 1.39f, 300);

		// Bouton textzone02 (mot de passe)

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 370 && mouseY < 430) {

			fill(colorMTextzoneBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				M02_textzone02 = "";
				delay(200);
			}

			// Field 2 follows the same rules as field 1: cleared on click, letters and digits
			// only, at most 17 characters.
			if (M02_textzone02 != "Mot de passe") {

				M02_showEditing02 = true;

				// Un clic permet l'édition

				if (keyPressed == true && M02_textzone02.length() <= 16) {

					if (key >= 'A' && key <= 'Z'
							|| key >= 'a' && key <= 'z' || key >= '0' && key <= '9') {
						M02_textzone02 += key;
						delay(200);
					}
				}

			}

			else M02_showEditing02 = false;

		}

		else {

			fill(colorMTextzoneBackground);
			M02_showEditing02 = false;

		}

		rect(width / 2, 400, 620, 60); // Creation du bouton
		if (M02_showEditing02)
			image(editing_pic, width / 1.39f, 400);

		// Bouton button03 (connexion)

		if (mouseX > width / 2 - 155 && mouseX < width / 2 + 155 && mouseY > 470 && mouseY < 530) {
			// Login button hit box: 310x60 around (640, 500).
			if (!M02_button03_sound) {
				playSound(1);
				M02_button03_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			// The request is sent only when both fields have been cleared of their placeholder
			// text.
			if (mousePressed == true && mouseButton == LEFT && M02_textzone01 != "Pseudo"
					&& M02_textzone02 != "Mot de passe") {

				// loadStrings fetches the response over HTTP and returns its lines or null; draw()
				// waits for it, so the window freezes while the request runs. The field text goes
				// into the query string as typed.
				String[] M02_button03_check = loadStrings("http://realm-game.example/projets/realm_of_fantasy/request-auth.php?pseudo="
								+ M02_textzone01 + "&motdepasse=" + M02_textzone02);

				// Une réponse absente ou vide compte comme un échec
				if (M02_button03_check != null && M02_button03_check.length > 0
						&& PApplet.parseInt(M02_button03_check[0]) == 731298465) {
					// Success requires the first line to parse as this exact number; parseInt
					// returns 0 for text that isn't a number, which fails the test.
					println("Identification avec succès!");
					M02_button03 = "Succès!";
					// The timer restarts so the result label is shown for a set number of frames
					// before anything happens.
					M02_button03_timer = 0;

				}

				else {
					println("Echec lors de l'identification!");
					M02_button03 = "Echec!";
					M02_button03_timer = 0;
				}
			}
		}

		else {

			M02_button03_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 500, 310, 60); // Creation du bouton

		// Bouton retour

		if (mouseX > width / 3.175f - 31 && mouseX < width / 3.175f + 31 && mouseY > 470 && mouseY < 530) {

			if (!M02_button04_sound)
				M02_button04_sound = true;

			fill(colorMSpecialButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {

				// Back to the home screen; the field contents are left as they are.
				menuID = 1;
				delay(200);
			}

		}

		else {

			M02_button04_sound = false;
			fill(colorMSpecialButtonsBackground);

		}

		rect(width / 3.175f, 500, 62, 60);
		image(back_button, width / 3.175f, 500);

		// Bouton aide

		if (mouseX > width / 1.459f - 31 && mouseX < width / 1.459f + 31 && mouseY > 470 && mouseY < 530) {

			if (!M02_button05_sound)
				M02_button05_sound = true;

			fill(colorMSpecialButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {
				// Requests the help dialog, which is shown after the buttons are drawn.
				M02_showHelp = true;
			}

		}

		else {

			M02_button05_sound = false;
			fill(colorMSpecialButtonsBackground);

		}

		rect(width / 1.459f, 500, 62, 60);
		image(help_button, width / 1.459f, 500);

		// Écriture sur les boutons

		textSize(42);
		textAlign(CENTER);
		fill(colorMButtonsText);
		text(M02_textzone01, width / 2, 315);
		text(M02_textzone02, width / 2, 415);
		textSize(34);
		text(M02_button03, width / 2, 512);

		// After "Succès!" has shown for more than 100 frames (under 2 s at Processing's default 60
		// fps) the name is stored, the main menu opens and the screen's fields and label are reset
		// for the next visit.
		if (M02_button03 == "Succès!" && M02_button03_timer > 100) {

			pseudo = M02_textzone01;
			menuID = 3;
			M02_textzone01 = "Pseudo";
			M02_textzone02 = "Mot de passe";
			M02_button03 = "Connexion";
			M02_button03_timer = 0;
		}

		else if (M02_button03 == "Echec!" && M02_button03_timer > 50) {

			// A failure label is shown for more than 50 frames, then the button reads "Connexion"
			// again.
			M02_button03 = "Connexion";
			M02_button03_timer = 0;
		}

		else if (M02_button03 == "Succès!" || M02_button03 == "Echec!") {

			// Counts frames only while a result label is up; the two branches above reset it.
			M02_button03_timer++;
		}

		// Affichage de l'aide

		if (M02_showHelp == true) {
			// The modal dialog blocks draw() until it is closed; the flag is cleared afterwards so
			// it opens once per request.
			JOptionPane.showMessageDialog(null,
					"Vous devez ici saisir vos identifiants de connexion.\n"
							+ "Astuces :\n" + "- Cliquer sur une zone de texte efface son contenu.\n"
							+ "- Vous pouvez réinitialiser votre mot de passe sur le site.", ">Aide<", JOptionPane.PLAIN_MESSAGE);

			M02_showHelp = false;

		}
	}

	// ************************************************ Menu PRINCIPAL
	// ************************************************

	public void displayM03_Principal() {

		imageMode(CENTER);
		rectMode(CENTER);
		background(M01_Home);
		image(game_logo, width / 2, 140);
		playMusic(1);

		// Bouton commencer/continuer

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 270 && mouseY < 330) {

			if (!M03_button01_sound) {
				playSound(1);
				M03_button01_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {

				// With a save present this button continues the saved game; without one it starts
				// a new game at step 1.
				if (lastsave_file.exists() == true) {
					M04_continuer = true;
					menuID = 4;
					delay(200);
				}

				else {
					println("Nouvelle partie !");
					M04_nouvelle_partie = true;
					menuID = 4;
					delay(200);
				}

			}

		}

		else {

			M03_button01_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 300, 620, 60);

		// Bouton nouvelle partie (si last_save.dat existe)

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 370 && mouseY < 430) {

			if (M03_button02_sound == false) {

				// The second button only plays its sound, highlights and reacts to clicks while a
				// save exists; otherwise it keeps the dim special-button fill.
				if (lastsave_file.exists() == true)
					playSound(1);
				M03_button02_sound = true;
			}

			if (lastsave_file.exists() == true)
				fill(colorMButtonsBackground_Hover);
			else
				fill(colorMSpecialButtonsBackground);

			if (mousePressed == true && mouseButton == LEFT && lastsave_file.exists() == true) {
				// Deleting first means the in-game screen writes a fresh save at step 1 instead of
				// loading the old one.
				deleteStats();
				M04_nouvelle_partie = true;
				menuID = 4;
				delay(200);
			}

		}

		else {

			M03_button02_sound = false;

			if (lastsave_file.exists() == true)
				fill(colorMButtonsBackground);
			else
				fill(colorMSpecialButtonsBackground);

		}

		rect(width / 2, 400, 620, 60);

		// Bouton Sauvegardes (à venir)

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 470 && mouseY < 530) {

			if (M03_button03_sound == false)
				M03_button03_sound = true;

			// The saves button has no action yet; it keeps the same dim fill whether hovered or
			// not.
			fill(colorMSpecialButtonsBackground);

			if (mousePressed == true) {
			}
		}

		else {

			M03_button03_sound = false;
			fill(colorMSpecialButtonsBackground);

		}

		rect(width / 2, 500, 620, 60);

		// Bouton deconnexion

		if (mouseX > width / 2 - 310 && mouseX < width / 2 + 310 && mouseY > 570 && mouseY < 630) {

			if (!M03_button04_sound) {
				playSound(1);
				M03_button04_sound = true;
			}

			fill(colorMButtonsBackground_Hover);

			if (mousePressed == true && mouseButton == LEFT) {

				// Logging out clears the name and returns to the home screen.
				pseudo = "";
				menuID = 1;
				delay(200);
			}
		} else {

			M03_button04_sound = false;
			fill(colorMButtonsBackground);

		}

		rect(width / 2, 600, 620, 60);

		// Écriture sur les boutons

		textSize(42);
		textAlign(CENTER);
		fill(colorMButtonsText);
		text("Nouvelle partie", width / 2, 415);
		text("Gestion des sauvegardes", width / 2, 515);
		text("Se déconnecter", width / 2, 615);

		// The first button's label depends on the save file and is recomputed on every frame, so
		// it updates as soon as a save is written or deleted.
		if (lastsave_file.exists() == true) {
			M03_button01 = "Continuer";
			M03_button02 = "Nouvelle partie";
		} else {
			M03_button01 = "Commencer l'aventure";
			M03_button02 = "";
		}

		text(M03_button01, width / 2, 315);

	}

	// ************************************************ Overall Loading/Saving menu
	// ************************************************

	public void saveStats() {
		println("Sauvegarde de la partie effectuée !");
		// Save format is two lines, step then chapter; loadStats reads them back by position, so
		// the order must stay the same.
		String[] data_lines = { str(step), chapter };
		saveStrings(dataFile(LASTSAVE_FILE), data_lines);
	}

	public void loadStats() {
		println("Chargement des données de la partie !");
		String[] data_lines = loadStrings(LASTSAVE_FILE);

		step = PApplet.parseInt(data_lines[0]);
		chapter = data_lines[1];

		println(chapter+" Partie "+step);

	}

	public void deleteStats() {
		// Deletes only if the file exists, so calling this without a save does nothing.
		if (dataFile(LASTSAVE_FILE).exists()) {
			dataFile(LASTSAVE_FILE).delete();
		}
	}

	// ************************************************ MUSIC ************************************************

	public void playMusic(int n) {
		// Reloads only when the requested track differs from the current one, so screens can call
		// this on every frame. The old clip is stopped and closed before the new one is opened,
		// which releases its audio line.
		if (Nmusic != n) {
			Nmusic = n;
			if (clip != null) {
				if (clip.isRunning() == true) {
					clip.stop();
				}
				clip.close();
			}

			try {
				// Same loading steps as in setup(): open music<n>.wav, close the stream, loop
				// forever.
				soundFile = new File(sketchPath() + "/wav/music" + Nmusic + ".wav");
				audioIn = AudioSystem.getAudioInputStream(soundFile);
				clip = AudioSystem.getClip();
				clip.open(audioIn);
				audioIn.close();
				clip.loop(clip.LOOP_CONTINUOUSLY);

			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}

		}
	}

	// ************************************************ SOUNDS ************************************************

	public void playSound(int n) {
		// A fresh clip for every call, so overlapping sounds can play together; failures are
		// printed and the sound is skipped.
		try {
			File TMP_soundFile = new File(sketchPath() + "/wav/sound" + n + ".wav");
			AudioInputStream TMP_audioIn = AudioSystem.getAudioInputStream(TMP_soundFile);
			Clip TMP_clip = AudioSystem.getClip();
			TMP_clip.open(TMP_audioIn);
			TMP_audioIn.close();
			// Closing the clip when it stops frees its line once the sound has finished.
			TMP_clip.addLineListener(event -> {
				if (event.getType() == LineEvent.Type.STOP)
					TMP_clip.close();
			});
			TMP_clip.start();

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}

	}

	public void settings() {
		// Fixed 1280x720 window; the hard-coded coordinates and background images throughout
		// assume this size.
		size(1280,720);
		smooth();
	}

	static public void main(String[] passedArgs) {
		// Passes this class's name to PApplet.main, with any command-line arguments appended after
		// it.
		String[] appletArgs = new String[] { "realm_of_fantasy" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
