import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class GreenLight extends PApplet {

	//********************************************************* PARAMETRES *********************************************************	

	//GENERAL
	boolean pressLeft 		= false,
			pressRight 		= false,
			pressUp 		= false,
			pressDown 		= false,
			pressCtrl 		= false,
			connect 		= false,
			inGame 			= false, //On passe à vrai lorsque que le serveur nous spawn et on repasse à faux à la mort
			respawn 		= false, //On active le respawn, lorsque l'on n'a plus de vie
			gameEnd 		= false, //On passe à vrai lorsque la condition de victoire est remplie. La partie s'arrête.
			humanVictory 	= false, //Diffusé par le serveur à la victoire, si true les joueurs ayant choisis le camps démon perdent et inversement.
			displayAllLife 	= false;
	
	int ARROW_LEFT 	= 37,
		ARROW_RIGHT = 39,
		ARROW_UP 	= 38,
		ARROW_DOWN 	= 40,
		CTRL 		= 17,
		ACTION 		= 32,
		SCREENSHOT 	= 83,
		SPEAK		= 89,
		SPEAKTEAM	= 84,
		SEND_TCHAT 	= 10;

	int mapWidth 	= 500,
		mapHeight 	= 500,
		zoom 		= 4,
		targetX 	= 0, // Recupere la position du joueur
		targetY 	= 0, // Recupere la position du joueur
		altTargetX, 	// Demi-largeur de l'écran, pour centrer la caméra
		altTargetY, 	// Demi-hauteur de l'écran, pour centrer la caméra
		screenMargX = 50,
		screenMargY = 50,
		blackBonus,
		blackMalus,
		whiteBonus,
		whiteMalus,
		greenBonus,
		greenMalus,
		respawnCount = 0; //Compteur de frame pour le respawn
	
	int BLACK 	= color(0),
		WHITE 	= color(255),
		BROWN 	= color(130,55,0),
		GREEN 	= color(160,230,0),
		RED 	= color(255,0,0),
		L_WHITE = color(255,128),
		L_GREEN = color(160,230,0,128);

	//UTILS
	String 		myCamp = "";
	String []	humanName = { "Bert","Cali","Dany","Domi","Ello", "Lumi","Mous","Nemo","Stef","Tamm" },
				demonName = { "Zeed","Xenos","Worst","Warth","Viandos", "Medisant","Sluth","Kira","Araknos","Cocacola"};
	
	//OBJETS
	PGraphics 	mainScreen, //écran de jeu, agrandi selon le zoom
				ground, //use = images de fond. Composé de fond déco + carte de lumière
				minimap; //use = carte de lumière de toute la map, lue pour les bonus et malus d'énergie
	PImage[]	imageLeaves; 
	
	ArrayList livings 		= new ArrayList();
	HashMap imageBank 		= new HashMap();
	Tchat 	tchat 			= new Tchat();
	
	OscP5 oscP5;
	NetAddress server;

	String IP_SERVER; //IP du serveur
	
	//********************************************************* CONSTRUCTEUR *********************************************************

	public void setup() {
		size(1200, 800);
		setupOscP5();
		frameRate(60);
		textAlign(CENTER);

		//Le décalage dû au centrage dont il faut tenir compte
		mainScreen = createGraphics(round(width/zoom), round(height/zoom), JAVA2D);
		ground = createGraphics(round(width/zoom), round(height/zoom), JAVA2D);
				
		altTargetX = round((width/zoom)/2);
		altTargetY = round((height/zoom)/2);

		mainScreen.beginDraw();
		mainScreen.noFill();
		mainScreen.noStroke();
		mainScreen.endDraw();
		
		//Chargement des images
		imageLeaves = new PImage[4];
		imageLeaves[0] = loadImage("image/leaf_0.png");
		imageLeaves[1] = loadImage("image/leaf_1.png");
		imageLeaves[2] = loadImage("image/leaf_2.png");
		imageLeaves[3] = loadImage("image/leaf_3.png");

		imageBank.put("human", loadImage("image/human_0.png"));
		imageBank.put("humanWalk", loadImage("image/human_1.png"));
		imageBank.put("demon", loadImage("image/demon_0.png"));
		imageBank.put("demonWalk", loadImage("image/demon_1.png"));
		imageBank.put("humanCorpse", loadImage("image/human_corpse_0.png"));
		imageBank.put("humanCorpseVoid", loadImage("image/human_corpse_1.png"));
		imageBank.put("demonCorpse", loadImage("image/demon_corpse_0.png"));
		imageBank.put("demonCorpseVoid", loadImage("image/demon_corpse_1.png"));
		imageBank.put("totemSleep", loadImage("image/totem.png"));
		imageBank.put("totem", loadImage("image/totem_0.png"));
		imageBank.put("totemWalk", loadImage("image/totem_1.png"));
		imageBank.put("soul_h_0", loadImage("image/soul_human_0.png"));
		imageBank.put("soul_h_1", loadImage("image/soul_human_1.png"));
		imageBank.put("soul_d_0", loadImage("image/soul_demon_0.png"));
		imageBank.put("soul_d_1", loadImage("image/soul_demon_1.png"));
		imageBank.put("light_off", loadImage("image/light_off.png"));
		imageBank.put("light_demon", loadImage("image/light_demon.png"));
		imageBank.put("light_0", loadImage("image/light_0.png"));
		imageBank.put("light_1", loadImage("image/light_1.png"));
		imageBank.put("dirt", loadImage("image/dirt.png"));
		imageBank.put("cloud_0", loadImage("image/cloud_0.png"));
		imageBank.put("cloud_1", loadImage("image/cloud_1.png"));
		imageBank.put("cloud_2", loadImage("image/cloud_2.png"));
		imageBank.put("cloud_3", loadImage("image/cloud_3.png"));

		background(0);
	}

	//********************************************************* BOUCLE PROCESSING *********************************************************

	public void draw() {
		
		//Si le client est connecté au serveur de jeu
		if ( connect ) {
			
			//Compteur pour le respawn
			if ( connect && !inGame && !respawn ) {

				if (respawnCount < 120) {
					
					respawnCount++;
					
				} else {

					respawnCount = 0;
					respawn = true;
				}
			}
			
			Collections.sort(livings, Collections.reverseOrder());

			for(int i = livings.size()-1; i >= 0; i--) {

				Entity entity = (Entity) livings.get(i);

				//On maj les corps en énergie et donc aussi le light map
				if (entity.dead) {
					
					entity.kill();

				} else {

					//On bouge selon les keys et on maj les lights
					entity.work();

					//La camera le cas échant
					if ( entity.playable ) {

						targetX = round(entity.getX());
						targetY = round(entity.getY());
					}
				}
			}

			//On maj le light map
			drawGround(ground);

			drawMiniMap(minimap);

			//On déssine les objets sur la carte
			drawIn(mainScreen);

			image(mainScreen, 0, 0, width, height);

			//petit hack pour la superposition des objets
			for(int i = 0; i < livings.size(); i++) {

				Entity entity = (Entity) livings.get(i);

				if ((displayAllLife && (myCamp.equals(entity.type) || (entity.type.equals("livingTotem") && myCamp.equals("demon")))) || ((!displayAllLife && (entity.type.equals("human") || entity.type.equals("demon") || entity.type.equals("livingTotem"))) || entity.type.equals("totem"))) {

					entity.draw();
				}
			}

		} else {

			fill(255);
			background(BLACK);
			text("Vous n'êtes pas connectés.\nAppuyez sur la touche 'espace' pour vous connecter.", width/2, height/2);
			
		}

		if ( connect && gameEnd ) {
			
			fill(255);
			
			if (myCamp.equals("human")) {
				
				if (humanVictory) {
					
					text("Victoire ! L'arbre est suffisamment épanouie pour assurer sécurité aux humains.\nVous avez gagné !", width/2, height/10*2);
					
				} else {
					
					text("Votre arbre est mort... Les humains sont destinés à vivre dans les ténèbres et les dangers constamments.\nVous avez perdu...", width/2, height/10*2);
					
				}
				
			} else {
				
				if (humanVictory) {
					
					text("Les humains ont un arbre qui leur assure protection, vous n'avez pas réussi à le détruire assez tôt.\nVous avez perdu...", width/2, height/10*2);
					
				} else {
					
					text("L'arbre est mort, les humains sont à votre merci !\nFélicitation, vous avez gagné !", width/2, height/10*2);
					
				}
				
			}
			
			text("La partie est terminée. Une nouvelle partie débutera dans quelques instants.", width/2, height/10*8);
			
		} else if ( connect && !inGame && respawn ) {
			
			fill(255);
			text("Vous êtes mort, appuyer sur 'espace' pour renaitre.", width/2, height/2);

		}
		
		if ( connect ) {
			
			if ( tchat.active ) tchat.drawCurrentLine();
			tchat.draw();
			
		}

	}

	//********************************************************* METHODES *********************************************************
	
	public void drawMiniMap(PGraphics g){
		
		g.beginDraw();
		
		g.background(BLACK);
		
		//On affiche la lightMap
		for (int i = 0; i < livings.size(); i++) {
			
			Entity entity = (Entity) livings.get(i);
			entity.drawLightMap(g);
		}
		
		g.endDraw();
	}
	
	public void drawGround(PGraphics g) {

		g.beginDraw();

		g.background(BLACK);

		int cellW = 10, cellH = 10 ;
		float offX = 0, offY = 0;
		float shiftX = -(targetX % cellW), shiftY = -(targetY % cellH);

		g.stroke(30);
		g.noFill();

		for (int i = ceil(g.width/cellW)+1 ; i >= 0; i--) 
		{
			for (int j = ceil(g.height/cellH)+1 ; j >= 0; j--) 
			{
				g.rect(offX + i*cellW + shiftX, offY + j*cellH + shiftY, cellW, cellH);
			}
		}

		g.noStroke();

		//On affiche la lightMap
		for (int i = 0; i < livings.size(); i++) {

			Entity entity = (Entity) livings.get(i);

			entity.drawLight(g);

			if (entity.type.equals("tree")) ((EntityTree) livings.get(i)).drawVictoryEllipse(g);
		}

		g.endDraw();
	}

	public void drawIn(PGraphics g) {

		g.beginDraw();

		//dessin du background
		g.image(ground, 0, 0);

		//les objets sont classés dans le sens inverse de leur position en y
		for(int i = livings.size()-1; i >= 0; i--) {

			Entity entity = (Entity) livings.get(i);

			//on essaie de voir si les objet sont affichable
			if (entity.onScreen()) {

				entity.draw(g);
			}
		}

		g.endDraw();
	}

	//
	//********************************************************* CLASS *********************************************************
	//

	class Entity implements Comparable{

		protected String name = "chose";
		protected String type = "null";

		protected PImage img; //image d entite pour avoir une photo
		public boolean playable = false;
		protected boolean inMovement = false;

		public boolean dead 	= false;

		protected int ID 	= -1,
			w, h, //en px
			imgW = 0, imgH = 0,
			maxEnergie 	= -1,
			energie 	= -1,
			stamina = 0,
			light,
			atk 	= 0;  
		protected float x, y, x2, y2; //en px
		protected int c; //couleur, décide du type de lumière

		Entity() {

			x = round( random( mapWidth ));
			y = round( random( mapHeight ));

			w = 1;
			h = 1;

			c = color(200);

			light = 0;

			if ( img == null ) {

				imgW = w;
				imgH = h;

			} else {

				imgW = img.width;
				imgH = img.height;

			}

		}

		Entity(int x, int y) {

			this();

			this.x = x;
			this.y = y;
		}

		public void work() {

			//si l'objet peut mourrir
			if(energie < 0) energie = 0;

		}

		public void kill() {
		}

		protected void inMap() {

			if(x < 0) x = x + mapWidth;
			else if(x > mapWidth) x = x - mapWidth;

			if(y < 0) y = y + mapHeight;
			else if(y > mapHeight) y = y - mapHeight;
		}

		//permet de recentrer les images qui se superposent à la limite de la map
		protected int inLimitMapToX() {

			if(x > mapWidth - mainScreen.width) {

				return -mapWidth;

			} else {

				if(x < mainScreen.width) {

					return mapWidth;

				} else {

					return 0;

				} 
			}

		}

		//permet de recentrer les images qui se superposent à la limite de la map
		protected int inLimitMapToY() {

			if(y > mapHeight - mainScreen.height) {

				return -mapHeight;

			} else {

				if(y < mainScreen.height) {

					return mapHeight;

				} else {

					return 0;
				}
			}

		}

		public boolean onScreen() {

			//image dans le champ de vision (+marge de l'image)
			if(x > targetX - altTargetX - screenMargX && x < targetX - altTargetX + mainScreen.width + screenMargX
					&& y > targetY - altTargetY - screenMargY && y < targetY - altTargetY + mainScreen.height + screenMargY) {

				return true;

			} else {

				//l'image est proche d'un bord de la map
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					return true;

				} else {

					return false;
				}
			}
		}

		public boolean checkCollision(float nextX, float nextY, int w, int h) {

			//check si collision
			if((nextX + w >= x && nextX + w <= x + this.w || nextX <= x + this.w && nextX >= x) && (nextY + h >= y && nextY + h <= y + this.h || nextY <= y + this.h && nextY >= y)) {
				return true;
			}

			return false;
		}

		//affichage basique en fonction du zoom et de la position de la caméra
		public void draw(PGraphics g) {

			g.fill(c);
			g.rect(round(x) - (this.w/2) - (targetX - altTargetX), round(y) - this.h - (targetY - altTargetY), this.w, this.h);


			// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
			if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

				if(inLimitMapToX() != 0) {

					x2 = x + inLimitMapToX();
					g.rect(round(x2) - (this.w/2) - (targetX - altTargetX), round(y) - this.h - (targetY - altTargetY), this.w, this.h);
				}

				if(inLimitMapToY() != 0) {

					y2 = y + inLimitMapToY();
					g.rect(round(x) - (this.w/2) - (targetX - altTargetX), round(y2) - this.h - (targetY - altTargetY), this.w, this.h);
				}

				if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {

					x2 = x + inLimitMapToX();
					y2 = y + inLimitMapToY();
					g.rect(round(x2) - (w/2) - (targetX - altTargetX), round(y2) - this.h - (targetY - altTargetY), this.w, this.h);
				}
			}
		}
		
		public void draw() {
			
			drawName();
			drawLife();
		}
		
		private void drawLife() {

			int segment = maxEnergie / 40;
			int segmentPlus = segment+round(segment/2);

			noFill();
			stroke(255);
			
			if (playable) {

				rect(round(x)*zoom - (maxEnergie/(segment*2)) - ((targetX - altTargetX)*zoom) -1, (round(y) + 2)*zoom-zoom - ((targetY - altTargetY)*zoom) -1, (maxEnergie/segment)+1, 5);

				noStroke();
				if (type.equals("human")) fill(GREEN);
				else if (type.equals("demon") || type.equals("livingTotem") || type.equals("totem")) fill(RED);
				rect(round(x)*zoom - (maxEnergie/(segment*2)) - ((targetX - altTargetX)*zoom), (round(y) + 2)*zoom-zoom - ((targetY - altTargetY)*zoom), energie/segment, 4);
				
			} else {
				
				rect(round(x)*zoom - (maxEnergie/(segmentPlus*2)) - ((targetX - altTargetX)*zoom) -1, (round(y) + 2)*zoom-zoom - ((targetY - altTargetY)*zoom) -1, (maxEnergie/segmentPlus)+1, 3);

				noStroke();
				if (type.equals("human")) fill(GREEN);
				else if (type.equals("demon") || type.equals("livingTotem") || type.equals("totem")) fill(RED);
				rect(round(x)*zoom - (maxEnergie/(segmentPlus*2)) - ((targetX - altTargetX)*zoom), (round(y) + 2)*zoom-zoom - ((targetY - altTargetY)*zoom), energie/segmentPlus, 2);
				
			}	
		}

		private void drawName() {
			
			if (type.equals("human") || type.equals("demon") || type.equals("livingTotem")) {
				
				fill(255);
				text(name, round(x)*zoom - ((targetX - altTargetX)*zoom) , (round(y) - imgH)*zoom-zoom - ((targetY - altTargetY)*zoom));
				
				// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {

						x2 = x + inLimitMapToX();
						text(name, round(x2)*zoom - ((targetX - altTargetX)*zoom) , (round(y) - imgH)*zoom-zoom - ((targetY - altTargetY)*zoom) );
					}

					if(inLimitMapToY() != 0) {

						y2 = y + inLimitMapToY();
						text(name, round(x)*zoom - ((targetX - altTargetX)*zoom) , (round(y2) - imgH)*zoom-zoom - ((targetY - altTargetY)*zoom) );
						
					}

					if (inLimitMapToX() != 0 && inLimitMapToY() != 0) {

						x2 = x + inLimitMapToX();
						y2 = y + inLimitMapToY();
						text(name, round(x2)*zoom - ((targetX - altTargetX)*zoom) , (round(y2) - imgH)*zoom-zoom - ((targetY - altTargetY)*zoom) );
					}
				}
				
			}
		}

		public void drawLight(PGraphics g) {

			if(c == GREEN || c == L_GREEN) {

				//le halo blanc
				g.fill(L_WHITE);
				g.ellipse(x - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), light*1.5f, (light*1.5f/5)*4);

				//le light
				g.fill(L_GREEN);
				g.ellipse(x - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), light, (light/5)*4);

				// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {

						float tempX = x + inLimitMapToX();

						//le halo blanc
						g.fill(L_WHITE);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(L_GREEN);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), light, (light/5)*4);
					}

					if(inLimitMapToY() != 0) {
						float tempY = y + inLimitMapToY();

						//le halo blanc
						g.fill(L_WHITE);
						g.ellipse(x - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(L_GREEN);
						g.ellipse(x - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), light, (light/5)*4);
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {

						float tempX = x + inLimitMapToX();
						float tempY = y + inLimitMapToY();

						//le halo blanc
						g.fill(L_WHITE);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(L_GREEN);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), light, (light/5)*4);
					}
				}
			} else {

				//le fond selon la couleur
				if(c == WHITE || c == L_WHITE) g.fill(L_WHITE);
				else if(c == BLACK) g.fill(BLACK);

				g.ellipse(x - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), this.light, (this.light/5)*4);

				// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {

						float tempX = x + inLimitMapToX();

						g.fill(L_WHITE);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), this.light, (this.light/5)*4);
					}

					if(inLimitMapToY() != 0) {

						float tempY = y + inLimitMapToY();

						g.fill(L_WHITE);
						g.ellipse(x - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), this.light, (this.light/5)*4);
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {

						float tempX = x + inLimitMapToX();
						float tempY = y + inLimitMapToY();

						g.fill(L_WHITE);
						g.ellipse(tempX - (w/2) - (targetX - altTargetX), tempY - h - (targetY - altTargetY), this.light, (this.light/5)*4);
					}
				}
			}
		}

		public void drawLightMap(PGraphics g) {

			if(c == GREEN || c == L_GREEN) {

				//le halo blanc
				g.fill(WHITE);
				g.ellipse(x - (w/2), y - h, light*1.5f, (light*1.5f/5)*4);

				//le light
				g.fill(GREEN);
				g.ellipse(x - (w/2), y - h, light, (light/5)*4);

				// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						float tempX = x + inLimitMapToX();

						//le halo blanc
						g.fill(WHITE);
						g.ellipse(tempX - (w/2), y - h, light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(GREEN);
						g.ellipse(tempX - (w/2), y - h, light, (light/5)*4);
					}

					if (inLimitMapToY() != 0) {
						float tempY = y + inLimitMapToY();

						//le halo blanc
						g.fill(WHITE);
						g.ellipse(x - (w/2), tempY - h, light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(GREEN);
						g.ellipse(x - (w/2), tempY - h, light, (light/5)*4);
					}

					if (inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						float tempX = x + inLimitMapToX();
						float tempY = y + inLimitMapToY();

						//le halo blanc
						g.fill(WHITE);
						g.ellipse(tempX - (w/2), tempY - h, light*1.5f, (light*1.5f/5)*4);

						//le light
						g.fill(GREEN);
						g.ellipse(tempX - (w/2), tempY - h, light, (light/5)*4);
					}
				}
			} else {

				//le fond selon la couleur
				if(c == WHITE) g.fill(WHITE);
				else if(c == BLACK) g.fill(BLACK);

				g.ellipse(x - (w/2), y - h, light, (light/5)*4);

				// On verifie si elle se superpose sur le bord de la map pour la dessiner dessus
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						float tempX = x + inLimitMapToX();

						//le fond white
						g.fill(WHITE);
						g.ellipse(tempX- (w/2), y - h, light, (light/5)*4);
					}

					if (inLimitMapToY() != 0) {
						float tempY = y + inLimitMapToY();

						//le fond white
						g.fill(WHITE);
						g.ellipse(x - (w/2), tempY - h, light, (light/5)*4);
					}

					if (inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						float tempX = x + inLimitMapToX();
						float tempY = y + inLimitMapToY();

						//le fond white
						g.fill(WHITE);
						g.ellipse(tempX- (w/2), tempY - h, light, (light/5)*4);
					}
				}
			}
		}

		public void keyPressed(int key, int keyCode) {

		}

		public String getName() {
			return name;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public int getID() {
			return ID;
		}

		public int compareTo(Object o){

			float otherY=((Entity)o).getY();
			if(this.y > otherY){
				return 1;
			}
			else
				if(this.y < otherY){
					return -1;
				}
			return 0;
		}

	}
	
	class EntityCorpse extends EntityItem {

		//Type de corps
		public boolean humanCorpse;

		EntityCorpse(int id, String type, float x, float y) {

			super();

			this.type = "corpse";
			ID = id;
			this.x = x;
			this.y = y;

			//Définir le type de corps
			if (type.equals("human") || type.equals("humanCorpse")) {

				this.humanCorpse = true;
				this.img = (PImage)imageBank.get("humanCorpse");

			} else {

				this.humanCorpse = false;
				this.img = (PImage)imageBank.get("demonCorpse");

			}

			imgW = this.img.width;
			imgH = this.img.height;

		}

		EntityCorpse(int id, String type, float x, float y, float souls) {

			this(id, type, x, y);
			if (souls == 0) {

				extractSoul();
			}

		}
		
		public void extractSoul() {
			
			if (humanCorpse) this.img = (PImage)imageBank.get("humanCorpseVoid");
			else this.img = (PImage)imageBank.get("demonCorpseVoid");
			
		}
		
	}

	class EntityDemon extends EntityLiving {

		EntityDemon(int ID, int x, int y, String name, boolean playable) {

			super(x, y, playable);

			this.type = "demon";

			//Si le Player est un joueur, on passe son camp au myCamp
			if (playable) myCamp = this.type;

			this.name = name;
			limTic = 15;
			this.ID = ID;
			w = 6;
			h = 2;
			maxEnergie = 220;
			energie = maxEnergie;
			speed = 2;

			while (img == null || imgWalk == null) { //Vérification du chargement des images
				img = (PImage)imageBank.get("demon");
				imgWalk = (PImage)imageBank.get("demonWalk");
			}
			if (img == null || imgWalk == null) println("Image mal chargée");

			imgW = img.width;
			imgH = img.height;

		}

		public void work() {

			super.work();

			//les démons se régénèrent dans le noir et perdent de l'énergie dans la lumière
			if (this.type.equals("demon")) overIn();
		}

		public void draw(PGraphics g) {
			
			PImage img = this.img;

			if (inMovement && bTic) img = imgWalk;

			g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

			//permet de afficher l'image sur les limites de la map
			if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

				if(inLimitMapToX() != 0) {
					x2 = x + inLimitMapToX();
					g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
				}

				if(inLimitMapToY() != 0) {
					y2 = y + inLimitMapToY();
					g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
				}

				if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
					x2 = x + inLimitMapToX();
					y2 = y + inLimitMapToY();
					g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
				}
			}
			
			inMovement = false;
		}

		private void overIn() {

			int intX = (int)x;
			int intY = (int)y;

			//DéfinirCouleurCarte
			if (energie < maxEnergie && minimap.get(intX, intY) == BLACK) energie += blackBonus;
			if (energie > 0) {
				
				if (minimap.get(intX, intY) == GREEN) energie += greenMalus;
				else if (minimap.get(intX, intY) == WHITE) energie += whiteMalus;
			}
		}

	}

	class EntityDirt extends EntityItem {

		EntityDirt(int id, float x, float y) {

			super();

			this.type = "dirt";
			ID = id;
			this.x = x;
			this.y = y;
			this.img = (PImage)imageBank.get("dirt");

			imgW = this.img.width;
			imgH = this.img.height;
		}
	}
	
	class EntityCloud extends EntityItem {

		int level = 0;

		EntityCloud(int id, float x, float y, int level) {

			super();

			this.type = "cloud";
			ID = id;
			this.x = x;
			this.y = y;

			//Image selon le niveau du nuage
			this.level = level;
			this.img = (PImage)imageBank.get("cloud_"+this.level);

			imgW = this.img.width;
			imgH = this.img.height;

		}
		
	}

	class EntityHuman extends EntityLiving {

		EntityHuman(int ID, int x, int y, String name, boolean playable) {

			super(x, y, playable);

			this.type = "human";

			//Si le Player est un joueur, on passe son camp au myCamp
			if (playable) myCamp = this.type;

			this.name = name;
			limTic = 15;
			this.ID = ID;
			w = 6;
			h = 2;
			maxEnergie = 240;
			energie = maxEnergie;
			speed = 1;

			while (img == null || imgWalk == null) { //Vérification du chargement des images
				img = (PImage)imageBank.get("human");
				imgWalk = (PImage)imageBank.get("humanWalk");
			}
			if (img == null || imgWalk == null) println("Image mal chargée");

			imgW = img.width;
			imgH = img.height;

		}

		public void work(){

			super.work();

			overIn();

		}

		public void draw(PGraphics g) {

			PImage img = this.img;
			if (inMovement && bTic) img = imgWalk;

			g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

			//permet de afficher l'image sur les limites de la map
			if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

				if(inLimitMapToX() != 0) {
					x2 = x + inLimitMapToX();
					g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
				}

				if(inLimitMapToY() != 0) {
					y2 = y + inLimitMapToY();
					g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
				}

				if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
					x2 = x + inLimitMapToX();
					y2 = y + inLimitMapToY();
					g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
				}
			}
			
			inMovement = false;
		}

		//Détection du contact avec la lumière, lue sur la minimap
		private void overIn() {

			int intX = (int)x;
			int intY = (int)y;

			if (energie < maxEnergie) {
				
				if (minimap.get(intX, intY) == WHITE) {
					
					energie += whiteBonus;
					
				} else if (minimap.get(intX, intY) == GREEN) {
					
					energie += greenBonus;
					
				}
				
			}
		}
	}

	//ENTITE NON-VIVANTE RATTACHABLE AU JOUEUR
	class EntityItem extends Entity {

		EntityLiving owner = null; //permet de la rattacher au joueur
		int
		deg = 0;
		int
		distance = 15,
		rotateSpeed =3;

		EntityItem() {
			super();
			this.type = "item";
		}

		public void work(){
			super.work();
			move();
		}

		//affiche l'item sous sa forme image si il en a une ou symbolique s'il n'en a pas
		public void draw(PGraphics g) {

			if (img != null) {

				//affichage de l'image
				g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

				//permet de afficher l'image sur les limites de la map
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						x2 = x + inLimitMapToX();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToY() != 0) {
						y2 = y + inLimitMapToY();
						g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						x2 = x + inLimitMapToX();
						y2 = y + inLimitMapToY();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}
				}

			} else{

				super.draw(); //Petit point sur la case
			}
		}

		//Mouvement de rotation autour du player
		public void move() {

			if (owner != null && owner.playable) {
				deg += rotateSpeed;
				x = owner.x + cos(radians(deg))*distance;
				y = owner.y - sin(radians(deg))*distance;

				inMap();

				//Informer la position
				OscMessage oscMessage = new OscMessage("/entity/item/move");
				oscMessage.add(ID);
				oscMessage.add(x);
				oscMessage.add(y);
				oscP5.send(oscMessage, server);
			}
		}

		//Définir lep player "owner" si null ne tourne pas
		public void setOwner(EntityLiving newOwner) {
			this.owner = newOwner;
		}

	}

	class EntityLight extends EntityItem {

		private PImage img1, img2;

		//compteur d'animation
		protected boolean bTic = false;
		protected byte tic = 0;
		protected byte limTic = 6;

		EntityLight(int ID, float x, float y) {

			super();

			this.type = "light";
			this.ID = ID;
			this.x = x;
			this.y = y;
			this.distance = 30;
			this.rotateSpeed = 1;

			this.c = WHITE;

			//pour toujours avoir la "light" en dynamique
			light = 0;

			this.img = (PImage)imageBank.get("light_off");
			this.img1 = (PImage)imageBank.get("light_0");
			this.img2 = (PImage)imageBank.get("light_1");

			imgW = this.img.width;
			imgH = this.img.height;

		}

		public void work() {

			super.work();

			if(owner != null) {

				//si le joueur est humain
				if(owner.type.equals("human")) {

					light = 50;

					//si le joueur est démon
				} else {

					light = 0;
				}
			}
		}

		//affiche l'image clignotante si la lampe est allumée, éteinte sinon
		public void draw(PGraphics g) {

			PImage img = this.img;

			if (light > 0) {

				tic++;

				if(tic == limTic) {

					tic = 0;
					bTic = !bTic;
				}

				if(bTic) img = img1;
				else img = img2;

			} else img = (PImage)imageBank.get("light_off");

			try {

				//affichage de l'image
				g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

				//permet de afficher l'image sur les limites de la map
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						x2 = x + inLimitMapToX();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToY() != 0) {
						y2 = y + inLimitMapToY();
						g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						x2 = x + inLimitMapToX();
						y2 = y + inLimitMapToY();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}
				}
			} catch(Exception e) {

				println(e);
			}
		}

	}

	//ENTITE VIVANTE CONTROLABLE
	class EntityLiving extends Entity {

		protected PImage imgWalk = null; //image de l'entité en mouvement pour les entités controlables

		//compteur d'animation
		protected boolean bTic = false;
		protected byte tic = 0;
		protected byte limTic = 30;

		protected float speed = 0;
		protected float
		direction = 0;

		EntityLiving() {
			super();
		}

		EntityLiving(int x, int y) {

			super(x, y);

		}

		EntityLiving(int x, int y, boolean playable) {
			super(x,y);
			this.playable = playable;
		}

		public void kill(){

			//nettoyer liste et envoyer la demande au server

			dead = true;

			//Informer la mort
			OscMessage oscMessage = new OscMessage("/player/dead");
			oscMessage.add(this.ID);
			oscP5.send(oscMessage, server);

		}

		public void work() {

			super.work();

			if (energie > maxEnergie) energie = maxEnergie;

			if (!dead && energie == 0 && playable) {

				dead = true;
				inGame = false;
			}

			//DEBUT CONDITIONS DE MOUVEMENT (only Player)
			//gere la rotation du player
			if (playable) {

				if (pressLeft || pressRight || pressUp || pressDown) {

					if (energie > 0) {

						inMovement = true;

					} else inMovement = false;

				} else inMovement = false;

				//player se translate
				if (inMovement) {

					x += cos(radians(direction)) * speed;
					y -= sin(radians(direction)) * speed;
					inMap();

					if (connect) {

						int intX = (int) x;
						int intY = (int) y;

						OscMessage oscMessage = new OscMessage("/player/update");
						oscMessage.add(ID);
						oscMessage.add(intX);
						oscMessage.add(intY);
						oscMessage.add(parseInt(inMovement));
						oscP5.send(oscMessage, server);
					}
				}
			}
			//FIN DES CONDITIONS DE MOUVEMENT

			//DEBUT GESTION DE L'ANIMATION
			tic++;
			if(tic == limTic) {

				tic = 0;
				bTic = !bTic;
			}
			//FIN GESTION DE L'ANIMATION
		} //FIN WORK

		public void keyPressed(int key, int keyCode) {

			if (energie > 0) {

				//SI... On touche à la flêche gauche
				if(pressLeft){

					//... gauche
					direction = 180;

					//SINON SI... On touche aux flêches haut ou bas :
					if (pressUp) direction -= 45;
					else
						if (pressDown) direction += 45;

					//SINON SI... On touche aux flêches droite 
				} else {
					if(pressRight) {

						//... droite :
						direction = 0;

						if (pressUp) direction += 45;
						else
							if (pressDown) direction -= 45;

						//SINON
					} else {
						//On touche la fêche du haut ou du bas.
						if (pressUp) direction = 90;
						else
							if (pressDown) direction = 270;
					}
				}

				//DEBUT SÉLECTION DE L'ACTION 
				if(keyCode == ACTION && keyPressed && !tchat.active){

					//Informer le lâcher d'objet
					OscMessage oscMessage = new OscMessage("/player/drop");
					oscMessage.add(ID);
					oscP5.send(oscMessage, server);

				}
				//FIN SÉLECTION DE L'ACTION



			} else {

				//comportements lorsque le joueur est mort
				speed = 0;
				atk = 0;
			}

		}

	}

	class EntitySoul extends EntityItem {

		//Type d'âme
		public boolean humanSoul;

		private PImage img2;

		//compteur d'animation
		protected boolean bTic = false;
		protected byte tic = 0;
		protected byte limTic = 6;

		EntitySoul(int id, String type, float x, float y) {

			super();

			this.type = "soul";
			ID = id;
			this.x = x;
			this.y = y;

			w = 1;
			h = 1;

			c = WHITE;

			light = 10;

			println("type soul : "+this.type);

			//Définir le type d'âme
			if (type.equals("human") || type.equals("humanSoul")) {

				this.humanSoul = true;
				this.img = (PImage)imageBank.get("soul_h_0");
				this.img2 = (PImage)imageBank.get("soul_h_1");

			} else {

				this.humanSoul = false;
				this.img = (PImage)imageBank.get("soul_d_0");
				this.img2 = (PImage)imageBank.get("soul_d_1");

			}

			imgW = this.img.width;
			imgH = this.img.height;

		}

		public void draw(PGraphics g) {

			tic++;

			if(tic == limTic) {

				tic = 0;
				bTic = !bTic;
			}

			PImage img = this.img;
			if (bTic) img = this.img2;

			try {

				g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

				//permet de afficher l'image sur les limites de la map
				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						x2 = x + inLimitMapToX();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToY() != 0) {
						y2 = y + inLimitMapToY();
						g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						x2 = x + inLimitMapToX();
						y2 = y + inLimitMapToY();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}
				}
			} catch(Exception e) {

				println(e);
			}
		}
	}

	class EntityTotem extends Entity {

		EntityTotem(int id, float x, float y) {

			super();

			this.type = "totem";
			this.ID = id;
			this.x = x;
			this.y = y;
			this.img = (PImage)imageBank.get("totemSleep");

			imgW = this.img.width;
			imgH = this.img.height;
		}

		EntityTotem(int id, float x, float y, int energie, int maxEnergie) {
			this(id,x,y);
			this.maxEnergie = maxEnergie;
			this.energie = energie;
		}

		public void draw(PGraphics g) {

			if (img != null) {

				g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));

				if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

					if(inLimitMapToX() != 0) {
						x2 = x + inLimitMapToX();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToY() != 0) {
						y2 = y + inLimitMapToY();
						g.image(img, round(x) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}

					if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {
						x2 = x + inLimitMapToX();
						y2 = y + inLimitMapToY();
						g.image(img, round(x2) - imgW/2 - (targetX - altTargetX), round(y2) - imgH - (targetY - altTargetY));
					}
				}

			} else{

				super.draw(); //Petit point sur la case
			}
		}

	}

	class EntityLivingTotem extends EntityDemon {

		EntityLivingTotem(int id, float x, float y, boolean playable) {

			super(id, (int)x, (int)y, "Demoniak Totem", playable);

			this.type = "livingTotem";
			this.ID = id;
			this.x = x;
			this.y = y;
			this.w = 16;
			this.h = 6;
			this.maxEnergie = 1000;
			this.energie = maxEnergie;
			this.speed = 0.5f;

			this.img = (PImage)imageBank.get("totem");
			imgWalk = (PImage)imageBank.get("totemWalk");
			this.imgW = this.img.width;
			this.imgH = this.img.height;

		}

		public void work() {

			super.work();

			overIn();

		}

		private void overIn() {

			int intX = (int)x;
			int intY = (int)y;

			if (energie > 0) {

				//DéfinirCouleurCarte
				if (minimap.get(intX, intY) == GREEN) energie += round(greenMalus/2);
				else if (minimap.get(intX, intY) == WHITE) energie += whiteMalus;
			}
		}

	}

	//Entités d'arbres
	class EntityTree extends Entity{

		private int age;
		private int size = 20, epaisseur = 5;
		private ArrayList branches = new ArrayList();
		public ArrayList leafs = new ArrayList();

		EntityTree(int id, int x, int y, int age, int light, int energie) {

			super(x,y);

			this.type = "tree";

			this.c = GREEN;
			this.light = light;
			this.energie = energie;

			this.ID = id;
			this.w = epaisseur;
			this.h = round(size/10.0f);

			branches.add(new Branche(this.x, this.y, this.x, this.y-size, epaisseur));
			for (int i = 3; i > 0; i--){
				for(int j = branches.size()-1; j >= 0; j--){
					Branche tempBranche = (Branche) branches.get(j);
					for (int k = tempBranche.getGeneration()+1; k>0; k--){
						if(tempBranche.kid <= (tempBranche.getGeneration()+1)) branches.add(tempBranche.createNewBranche());
					}
				}
			}
		}

		public void work(){

			super.work();

			//L'énergie de l'arbre est mise à jour par le serveur (setEnergie)

		}
		
		public void drawVictoryEllipse(PGraphics g) {

			g.pushStyle();
			g.strokeWeight(1);
			g.stroke(GREEN, 40);
			g.noFill();

			g.ellipse(x - (w/2) - (targetX - altTargetX), y - h - (targetY - altTargetY), round((mapWidth+100)/5), round((mapWidth+100)/5/5*4));

			g.popStyle();
		}

		public void draw(PGraphics g){

			g.fill(BROWN);

			//Afficher les branches
			for(int i = branches.size()-1; i >= 0; i--){

				((Branche) branches.get(i)).draw(0, 0, g);
			}

			//Afficher les feuilles
			for(int i = leafs.size()-1; i >= 0; i--){

				((Leaf) leafs.get(i)).draw(0, 0, g);
			}

			//Gérer l'affichage entre les limites de map
			if(inLimitMapToX() != 0 || inLimitMapToY() != 0) {

				if(inLimitMapToX() != 0) {

					float mirrorX = inLimitMapToX();

					//Afficher les branches
					for(int i = branches.size()-1; i >= 0; i--){

						((Branche) branches.get(i)).draw(mirrorX, 0, g);
					}

					//Afficher les feuilles
					for(int i = leafs.size()-1; i >= 0; i--){

						((Leaf) leafs.get(i)).draw(mirrorX, 0, g);
					}
				}

				if(inLimitMapToY() != 0) {

					float mirrorY = inLimitMapToY();

					//Afficher les branches
					for(int i = branches.size()-1; i >= 0; i--){

						((Branche) branches.get(i)).draw(0, mirrorY, g);
					}

					//Afficher les feuilles
					for(int i = leafs.size()-1; i >= 0; i--){

						((Leaf) leafs.get(i)).draw(0, mirrorY, g);
					}
				}

				if(inLimitMapToX() != 0 && inLimitMapToY() != 0) {

					float mirrorX = inLimitMapToX();
					float mirrorY = inLimitMapToY();

					//Afficher les branches
					for(int i = branches.size()-1; i >= 0; i--){

						((Branche) branches.get(i)).draw(mirrorX, mirrorY, g);
					}

					//Afficher les feuilles
					for(int i = leafs.size()-1; i >= 0; i--){

						((Leaf) leafs.get(i)).draw(mirrorX, mirrorY, g);
					}
				}
			}
		}

		public void setEnergie(int newEnergie){
			this.energie = newEnergie;
			this.light = round(this.energie/5);
		}

		class Leaf{

			byte idImg = 0;
			int x,y,size; //recentrage image en x et y

			Leaf(float x, float y, int generation){
				this.x = round(x);
				this.y = round(y);
				this.size = 2+(5*generation);
			}


			public void draw(float shiftX, float shiftY, PGraphics g){

				g.image(imageLeaves[idImg], this.x - (targetX-altTargetX) - (imageLeaves[idImg].width/2) + shiftX, this.y - (targetY-altTargetY) - (imageLeaves[idImg].height/2) + shiftY);
			}
		}

		class Branche{

			int generation;
			int kid=0;
			float x1,y1,x2,y2,weight;

			Branche(float x1, float y1, float x2, float y2, float w){
				this.x1 = x1;
				this.y1 = y1;

				this.x2 = x2;
				this.y2 = y2;

				this.generation = 1;

				this.weight = w;
				if(this.weight<0) this.weight = 1;
			}

			Branche(float x1, float y1, float x2, float y2, float w, int generation){
				this(x1,y1,x2,y2,w);
				this.generation = generation;
				leafs.add(new Leaf(x2,y2,this.generation));
			}

			public void draw(float shiftX, float shiftY, PGraphics g){

				g.stroke(BROWN);
				g.strokeWeight(weight);
				g.line(x1-(targetX-altTargetX)+shiftX,y1-(targetY-altTargetY)+shiftY,x2-(targetX-altTargetX)+shiftX,y2-(targetY-altTargetY)+shiftY);
				g.noStroke();
				g.strokeWeight(1);
			}

			public Branche createNewBranche(){

				//Calculer le décallage du prochain point, utiliser la matrice transfo de processing
				GreenLight.this.translate(x1,y1);
				int currentDegree = 90;
				GreenLight.this.translate(-x1,-y1);

				int dir = (round(random(-4,4))*90+round(random(-180,180)));


				float x3 = x2 + cos(radians(currentDegree + dir)) * (dist(x1,y1,x2,y2)/(generation+1));
				float y3 = (y2-size) - sin(radians(currentDegree + dir)) * (dist(x1,y1,x2,y2)/(generation+1));
				kid++;
				return new Branche(x2,y2,x3,y3,weight-generation, (generation+1));
			}

			public int getGeneration(){
				return this.generation;
			}
		}
	}

	//
	//********************************************************* TCHAT *********************************************************
	//

	class Tchat{

		public int toTeam = 0; //0 : tout le monde, 1 : les humains, 2 : les démons.
		char tic = ' ';
		public String texte = "";
		public String toSend = "";
		public boolean active = false;

		public void input( String textSend ){

			if( this.texte.equals("") ){

				this.texte = textSend;


			} else{

				this.texte += textSend;
			}

		}

		public void input( char key, int keyCode ){

			toSend += key;

		}

		public void drawCurrentLine(){

			String typeTchat = "Tchat : ";

			if( toTeam != 0 ){

				typeTchat = "Tchat (" + myCamp + ") : ";

			}

			fill(255);

			text( typeTchat + toSend  + tic, (20 + (textWidth( typeTchat + toSend )/2f) ), height-20);

			if( tic == '|' ) tic = ' ';
			else tic = '|';


		}

		public void draw(){

			if( !texte.equals("") ){

				int margin = 20, nbMaxTchat = 8, coefFlash = 20;
				String linesTchat[] = split( texte, "<br/>" );
				int count = 0;

				pushStyle();
				textAlign(LEFT);

				for( int i = linesTchat.length-2; i >= 0; i-- ){
					
					count++;

					if( match(linesTchat[i], "\\[1\\]") != null ) fill(GREEN, 255 - count*coefFlash);
					else if( match(linesTchat[i], "\\[2\\]") != null ) fill(RED, 255 - count*coefFlash);
					else fill(255, 255 - count*coefFlash);


					//check si le tchat correspond à notre camps, si c'est tout le monde...
					if( ( match(linesTchat[i], "\\[1\\]") != null   &&  !myCamp.equals("demon") ) || ( match(linesTchat[i], "\\[2\\]") != null   &&  !myCamp.equals("human") ) || match(linesTchat[i], "\\[0\\]") != null ){
						
						text( linesTchat[i].substring( 4, linesTchat[i].length()), margin, height - margin - linesTchat.length*margin + margin*i );
						
					}

					if( count > nbMaxTchat ) break;
				}

				popStyle();

			}

		}

		public void deleteLastChar(){

			if( toSend.length() > 1 ){

				toSend = toSend.substring( 0, toSend.length()-1 );

			} else if( toSend.length() == 1 ){

				toSend = "";

			}


		}

		public boolean sendIsAvailible(){

			if( toSend.length() >= 1 ) return true;
			else return false;

		}

	}// Class Tchat

	int 	PORT_SERVER = 22000,
	PORT_CLIENT = 23000,
	clientID = -1;

	public void setupOscP5() {

		IP_SERVER = loadStrings("ip_server.txt")[0];

		oscP5  = new OscP5(this, PORT_CLIENT);

		//Gestion des données envoyés
		server = new NetAddress(IP_SERVER, PORT_SERVER);

		//Gestion des données reçues
		//connexion
		oscP5.plug(this,"oscAddClient","/client/add");
		oscP5.plug(this,"oscDisconnect", "/client/disconnect");

		//Partie
		oscP5.plug(this,"oscGameEnd","/game/end");
		oscP5.plug(this,"oscGameReset","/game/reset");
		oscP5.plug(this,"oscDisplayLife","/game/config/displayLife");

		//Player
		oscP5.plug(this,"oscAddPlayer","/player/add");
		oscP5.plug(this,"oscUpdatePlayer","/player/update");
		oscP5.plug(this,"oscDamagePlayer","/player/damage");
		oscP5.plug(this,"oscPlayerGetControlOfTotem","/player/getControlOfTotem");

		//Entity
		oscP5.plug(this, "oscGetPlayer", "/entity/getPlayer");
		oscP5.plug(this, "oscGetTree", "/entity/getTree");
		oscP5.plug(this, "oscGetCorpse", "/entity/getCorpse");
		oscP5.plug(this, "oscGetSoul", "/entity/getSoul");
		oscP5.plug(this, "oscGetLight", "/entity/getLight");
		oscP5.plug(this, "oscGetDirt", "/entity/getDirt");
		oscP5.plug(this,"oscGetCloud", "/entity/getCloud");
		oscP5.plug(this, "oscGetTotem", "/entity/getTotem");
		oscP5.plug(this, "oscGetLivingTotem", "/entity/getLivingTotem");
		oscP5.plug(this, "oscDeleteEntity","/entity/delete");

		oscP5.plug(this, "oscUpdateTree", "/entity/tree/update");

		oscP5.plug(this, "oscTotemIsAlive", "/entity/totem/alive");
		oscP5.plug(this, "oscFeedTotem", "/entity/totem/feed");

		oscP5.plug(this, "oscUpdateCloud","/entity/cloud/update");
		
		//Gestion divers de l'item
		oscP5.plug(this, "oscSetOwner","/entity/item/setOwner");
		oscP5.plug(this, "oscUpdateItem","/entity/item/update");
		oscP5.plug(this, "oscFreeItem","/entity/item/free");
		
		//Corps
		oscP5.plug(this, "oscVoidCorpse", "/entity/corpse/void");

		//Gestion du tchat
		oscP5.plug(this, "oscReceptTchat", "/tchat/send");

	}

	//Reçoit les paramètres de la partie à la connexion du client et prépare la minimap
	public void oscAddClient(int newClientID, int mapWidth, int mapHeight, int blackBo, int blackMal, int whiteBo, int whiteMal, int greenBo, int greenMal) {

		println(this.clientID + " - " + newClientID);

		if (this.clientID == -1) {

			println("Bienvenue sur le serveur de jeu de GreenLight!");

			this.mapWidth 		= mapWidth;
			this.mapHeight 		= mapHeight;
			this.blackBonus 	= blackBo;
			this.blackMalus 	= blackMal;
			this.whiteBonus 	= whiteBo;
			this.whiteMalus 	= whiteMal;
			this.greenBonus 	= greenBo;
			this.greenMalus 	= greenMal;

			this.clientID = newClientID;

			connect = true;

			ground.beginDraw();
			ground.noFill();
			ground.noStroke();
			ground.endDraw();
			
			minimap = createGraphics(mapWidth, mapHeight, JAVA2D);

			minimap.beginDraw();
			minimap.background(BLACK);
			minimap.noFill();
			minimap.noStroke();

			minimap.endDraw();

		} else println("Un nouveau joueur vient de se connecter.");

	}

	public void oscDisconnect() {

		println("Deconnexion");

		connect = false;
		inGame = false;
		clientID = -1;

		for (int i = livings.size()-1; i >= 0; i--) livings.remove(i);
	}
	
	public void oscGameEnd(int camp) {

		println("La partie est terminée");

		gameEnd = true;
		
		if (camp == 1) humanVictory = true;
		else humanVictory = false;
	}
	
	public void oscGameReset() {
		
		println("La partie redémarre");

		if (connect) {

			paramReset();
			
			OscP5.flush(new OscMessage("/server/disconnect"), server);
		}
	}
	
	public void oscDisplayLife(int display) {
		
		if (display == 0) displayAllLife = false;
		else displayAllLife = true;
	}

	//Initie la position du joueur
	public void oscAddPlayer(int client, int id, int x, int y, String name, int type) {

		if (clientID == client) {

			println("Vous entrez dans la partie. Votre nom est " + name);

			if (type == 1) livings.add(new EntityHuman(id,x,y,name,true));
			else livings.add(new EntityDemon(id,x,y,name,true));

			inGame = true;
			respawn = false;

		} else {

			println(name + " entre dans la partie.");

			if (type == 1) livings.add(new EntityHuman(id,x,y,name,false));
			else livings.add(new EntityDemon(id,x,y,name,false));
		}
	}

	public void oscUpdatePlayer(int id, int x, int y) { //met à jour la position des joueurs non controlables par ce client
		for (int i=0; i< livings.size(); i++) {
			Entity entity = (Entity)livings.get(i);
			if (!entity.playable && entity.ID == id) {
				if (entity.x == x && entity.y == y) entity.inMovement = false;
				else entity.inMovement = true;
				entity.x = x;
				entity.y = y;
			}
		}
	}

	public void oscDamagePlayer(int ID, int dmg) {

		for (int i=livings.size()-1; i>=0; i--) {

			Entity entity = (Entity) livings.get(i);

			if (entity.getID() == ID ) {

				entity.energie -= dmg;
			}
		}
	}

	public void oscGetPlayer(int client, int ID, int x, int y, String name, int type) {

		if (clientID == client) {

			if (type == 1) livings.add(new EntityHuman(ID,x,y,name,false));
			else livings.add(new EntityDemon(ID,x,y,name,false));
		}
	}

	public void oscGetTree(int client, int id, int x, int y, int age, int light, int energie) {
		if (clientID == client) {

			livings.add(new EntityTree(id, x, y, age, light, energie));
		}

	}

	public void oscGetCorpse(int client, int id, int x, int y, int souls, String type) {
		
		if (clientID == client) livings.add(new EntityCorpse(id, type, x, y, souls));
	}

	public void oscGetCorpse(int id, int x, int y, String type) {
		
		livings.add(new EntityCorpse(id, type, x, y));
	}
	
	public void oscGetSoul(int client, int id, int x, int y, String type) {

		if (clientID == client) livings.add(new EntitySoul(id,type,x,y));
	}

	public void oscGetSoul(int id, int x, int y, String type) {

		livings.add(new EntitySoul(id,type,x,y));
	}
	
	public void oscGetLight(int client, int id, int x, int y, int light) {

		if (clientID == client) {

			EntityLight tempLight = new EntityLight(id,x,y);
			tempLight.light = light;

			livings.add(tempLight);
		}
	}

	public void oscGetLight(int id, int x, int y, int light) {

			EntityLight tempLight = new EntityLight(id,x,y);
			tempLight.light = light;

			livings.add(tempLight);
	}
	
	public void oscGetDirt(int client, int id, int x, int y) {

		if (clientID == client) {

			livings.add(new EntityDirt(id,x,y));
		}
	}

	public void oscGetDirt(int id, int x, int y) {

		livings.add(new EntityDirt(id,x,y));
	}
	
	public void oscGetCloud(int client, int id, int x, int y, int level) {

		if (clientID == client) {

			livings.add(new EntityCloud(id,x,y,level));
		}

	}
	
	public void oscGetCloud(int id, int x, int y, int level) {

		livings.add(new EntityCloud(id,x,y,level));
	}
	
	public void oscGetTotem(int client, int id, int x, int y, int energie, int maxEnergie) {

		if (clientID == client) {

			livings.add(new EntityTotem(id,x,y,energie,maxEnergie));
		}
	}
	
	public void oscGetTotem(int id, int x, int y, int energie, int maxEnergie) {

		livings.add(new EntityTotem(id,x,y,energie,maxEnergie));
	}
	
	public void oscGetLivingTotem(int client, int id, int x, int y) {

		if (clientID == client) {

			livings.add(new EntityLivingTotem(id,x,y,false));
		}
	}
	
	public void oscGetLivingTotem(int id, int x, int y) {

		livings.add(new EntityLivingTotem(id,x,y,false));
	}
	
	//supprime l'entité dont on a recu l'id
	public void oscDeleteEntity(int objectToDeleteID) {

		for (int i = 0; i < livings.size(); i++) {

			if(((Entity)livings.get(i)).ID == objectToDeleteID){

				livings.remove(i);

				//Condition a true pour quitter
				i = livings.size();
			}
		}

	}
	
	public void oscUpdateCloud(int id, int x, int y){

		for(int i = 0; i<livings.size(); i++){

			Entity entity = ((Entity)livings.get(i));

			if(entity.ID == id && entity.type.equals("cloud")){

				entity.x = x;
				entity.y = y;

				//Condition a true pour quitter
				i = livings.size();
			}
		}
	}

	public void oscUpdateTree(int id, int energie) {

		//rechercher un tree dans le tableau avec l'id
		for (int i = 0; i<livings.size(); i++) {

			if(((Entity)livings.get(i)).ID == id){

				((EntityTree)livings.get(i)).setEnergie(energie);
			}
		}

	}
	
	public void oscTotemIsAlive(int id, float x, float y) {

		livings.add(new EntityLivingTotem(id, x, y, false));
	}
	
	public void oscPlayerGetControlOfTotem(int id) {
		
		for(int i = 0; i < livings.size(); i++) {
			
			if( ((Entity)livings.get(i)).ID == id ) {
				
				EntityLiving tempPlayer = (EntityLiving)livings.get(i);
				//on supprime le fait qu'il était playable pour le joueur
				if(tempPlayer.playable){
					tempPlayer.playable = false;
					
					//On active le totem en tant que controlable
					for(int j = 0; j < livings.size(); j++) {
						if(((Entity)livings.get(j)).type.equals("livingTotem")){
							
							((EntityLivingTotem)livings.get(j)).playable = true;
						}
					}
				}
			}
		}
	}
	
	//recharge le totem dont on à recu l'id avec une certaine énergie
	public void oscFeedTotem(int id, int energie) {

		println("feed recu");
		for(int i = 0; i<livings.size(); i++){

			if(((Entity)livings.get(i)).ID == id){
				EntityTotem tempTotem = (EntityTotem) livings.get(i);
				tempTotem.energie = energie;

				//on quitte la boucle
				i = livings.size();
			}
		}
	}
	
	public void oscSetOwner(int itemId, int ownerId){

		for(int i = 0; i<livings.size(); i++){

			if(((Entity)livings.get(i)).ID == itemId){

				EntityItem tempItem = (EntityItem)livings.get(i);

				for(int j = 0; j<livings.size(); j++){

					if(((Entity)livings.get(j)).ID == ownerId){

						tempItem.setOwner( (EntityLiving)livings.get(j) );

						//Condition a true pour quitter
						j = livings.size();	
					}
				}

				//Condition a true pour quitter
				i = livings.size();
			}
		}
	}

	public void oscUpdateItem(int id, float x, float y) {

		for(int i = 0; i < livings.size(); i++){

			Entity entity = (Entity)livings.get(i);

			if(entity.ID == id){

				entity.x = x;
				entity.y = y;

				//Condition a true pour quitter
				i = livings.size();
			}
		}

	}

	public void oscFreeItem(int id){

		//Pour trouver l'item à oter du joueur...
		for(int i = 0; i<livings.size(); i++){

			if(((Entity)livings.get(i)).ID == id){

				//...on supprime item du owner (joueur) pour le laisser libre
				((EntityItem)livings.get(i)).setOwner(null);

				//On quitte la boucle
				i = livings.size();
			}
		}

	}
	
	public void oscVoidCorpse(int id) {
		
		for(int i = 0; i < livings.size(); i++) {
			
			if( ((Entity)livings.get(i)).ID == id ) {
				
				EntityCorpse tempCorpse = (EntityCorpse)livings.get(i);
				tempCorpse.extractSoul();
			}
		}
	}	

	public void oscReceptTchat( String texte, int sender ) {

		String idString = "[" + sender + "]";
		String textToAdd = "@" + idString + texte +  "<br/>";
		tchat.input(textToAdd);

	}

	public void connectToServer(){

		paramReset();
		OscP5.flush(new OscMessage("/server/connect"), server);	
	}

	//les messages non branchés par plug sont ignorés
	public void oscEvent(OscMessage message) {

	}

	public void exit() {

		//on supprime l'entité dans notre client et par message OSC dans le serveur
		if (connect) {

			//on déconnecte les players controlables
			for(int i = livings.size()-1; i >= 0; i--) {

				Entity entity = (Entity) livings.get(i);
				if (entity.playable) {

					//Informer la mort
					OscMessage oscMessage = new OscMessage("/player/dead");
					oscMessage.add(entity.ID);
					oscP5.send(oscMessage, server);
				}
			}

			//on informe le serveur
			OscP5.flush(new OscMessage("/server/disconnect"), server);	

			paramReset();
		} else super.exit();

		println("Taille de livings : " + livings.size() );

	}

	////gere les changements de controle lorsque la touche est préssé
	public void keyPressed() {

		int 	k = keyCode;

		if (k == ARROW_LEFT) 	pressLeft  = true;
		if (k == ARROW_RIGHT) 	pressRight = true;
		if (k == ARROW_UP) 		pressUp    = true;
		if (k == ARROW_DOWN) 	pressDown  = true;
		if (k == CTRL) 			pressCtrl  = true;

		for(int i=0; i< livings.size(); i++) {

			Entity player = (Entity) livings.get(i);

			if(player.playable) player.keyPressed(key, keyCode);
		}

	}

	//gere les changements de controle lorsque la touche n'est plus préssé
	public void keyReleased() {

		int k = keyCode;

		//Si le serveur n'est pas connecté ...
		if (k == ACTION) {

			if (!connect) {

				connectToServer();

			} else if (!inGame && respawn) {

				//Informer le server qu'on veut qu'un nouveau Player spawn
				OscMessage message = new OscMessage("/player/respawn");
				message.add(clientID);
				oscP5.send(message, server);
			}

		} else if(k == SCREENSHOT && !(connect && tchat.active)) {
			save("screenshot/"+ second() +"_"+ minute()+"_"+hour() + ".png");
		}



		if (k == ARROW_LEFT) 	pressLeft  = false;
		if (k == ARROW_RIGHT) 	pressRight = false;
		if (k == ARROW_UP) 		pressUp    = false;
		if (k == ARROW_DOWN) 	pressDown  = false;
		if (k == CTRL) 			pressCtrl  = false;


		for(int i=0; i< livings.size(); i++) {

			Entity player = (Entity) livings.get(i);

			if(player.playable) player.keyPressed(key, keyCode);
		}

		if( connect ){

			//DEBUT GESTION DU CHAT
			if( tchat.active ){

				if( keyCode == SEND_TCHAT ){

					tchat.active = false;

					if( tchat.sendIsAvailible() ){

						OscMessage message = new OscMessage("/tchat/send");
						message.add( tchat.toSend );
						message.add( tchat.toTeam );
						oscP5.send(message, server);
						tchat.toSend = "";

					}

					//Si a-z 0-9 espace, on input
				} else if( keyCode >= 65 && keyCode <= 90 || keyCode >= 48 && keyCode <= 57 ){

					tchat.input ( key, keyCode );

				} else if ( keyCode == 32 ) tchat.input ( key, keyCode );
				else if ( keyCode == BACKSPACE ) tchat.deleteLastChar();

				//Activer tout le monde
			} else if( keyCode == SPEAK ){

				tchat.active = true;
				tchat.toTeam = 0;

				//Activer le tchat par équipe
			} else if( keyCode == SPEAKTEAM ){

				tchat.active  = true;

				//Si l'on est human
				if( myCamp.equals( "human" ) ) tchat.toTeam = 1;
				else tchat.toTeam = 2; //On est un démon

			}
		}
	}

	//
	//********************************************************* UTILS *********************************************************
	//

	int comptId = 0;
	public int getID(){

		comptId++;

		return comptId-1;

	}

	//Reset les paramètres du client 
	public void paramReset() {

		connect = false;
		inGame = false;
		gameEnd = false;
		clientID = -1;

		for (int i = livings.size()-1; i >= 0; i--) livings.remove(i);

	}

	static public void main(String args[]) {
		PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "GreenLight" });
	}
	
}
