import java.util.ArrayList;

import netP5.NetAddress;
import netP5.NetAddressList;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class GreenLightServer extends PApplet
{
  // Player specification,
  boolean pressLeft=false;
  boolean pressRight=false;
  boolean pressUp=false;
  boolean pressDown=false;
  boolean pressCtrl=false;
  boolean updatePlayer=false;
  boolean gameEnd = false;
  boolean humanVictory = false;
  
  int displayLife = 0;

  int cPlayer=-1;

  // Constante
  int C_HUMAN = color(255,171,0);
  int C_DEMON = color(68,0,145);
  int C_TREE = color(120,230,0);
  int C_TOTEM = color(50,30,100);
  int C_CORPSE_H = color(192,150,64);
  int C_CORPSE_D = color(98,64,136);
  int C_CORPSE = color(128);
  int C_SOUL = color(0,255,255);
  int C_WATER = color(25,165,255);
  
  int L_GREEN = color(80,115,0);
  int L_WHITE = color(128);

  int ARROW_LEFT = 37, ARROW_RIGHT = 39, ARROW_UP = 38, ARROW_DOWN = 40, CTRL = 17;  

  // Monde caracteristique
  int mapWidth=1000;           
  int mapHeight=1000;
  int zoom=4;
  int targetX=0, targetY=0,altTargetX,altTargetY;
  int screenMargX = 50;
  int screenMargY = 50;

  // Monde caracteristique human/démon
  int nbreHuman=0;
  int nbreDemon=0;
  int nbreCorpse =0;
  float pourcentHuman=40;       // on peux les changers selon la config du monde
  float pourcentDemon=100-pourcentHuman; 

  // Monde caractéristique Items
  int blackBonus = 1;          
  int blackMalus = 0;
  int whiteBonus = 1;
  int whiteMalus = -1;
  int greenBonus = 5;
  int greenMalus = -10;
  
  // Monde EntityDirt
  int nbreDirt = 0;
  
  // Monde EntityCloud
  int nbreCloud = 0;
  
  int maxTimerRespawn = 600;
  int timerRespawn = maxTimerRespawn;
  
  int maxTimerReset = 600;
  int timerReset = maxTimerReset;
  
  // Monde EntityTotem
  boolean respawnTotem = false;

  // Name
  String[] humanName =
  {
    "Adam","Bert","Bill","Cali","Carl","Dany","Domi","Ello","Evee","Isac","Lumi","Mous","Nemo","Olie","Phil","Stef","Tamm","Tibo","Wily"
  };
  String[] demonName =
  {
    "Araknos","Artos","Burghor","Chronos","Cocacola","Haxor","Kira","Kooka","Martin","Martix","Medisant","Mortiphere","Necron","Philippe","Repugnus","Sluth","Valtor","Viandos","Warth","Worst","Xenos","Zeed"
  };

  // Monde
  PGraphics mainScreen;
  ArrayList livings = new ArrayList();
  Entity tree;

  // tchat
  Tchat tchat = new Tchat();

  // OSC
  OscP5 oscP5;




  
  //
  ///////////////////////////// SETUP -- DRAW --  //////////////////////////////////
  //
  

  /**
   * Void d'initialisation 
   *<p>
   * Création des Entity du jeux.
   *<p>
   * Utilise la class EntityTree, \ EntityLight, \ EntityDirt, \ EntityCloud, \ EntityTotem
  */
  public void setup()
  {
    size(mapWidth, mapHeight+24);
    noStroke();
    
    //// OSC ////
    setupOscP5();

    frameRate(60);

    // création du mainScreen qui est l'écran après du zoom
    mainScreen = createGraphics(width/zoom, height/zoom, JAVA2D);

    // altTarget permet de centrer la caméra sur le centre de l'écran, sinon l'origine de la caméra est le coin haut gauche
    // Donc canvas_width / 2
    altTargetX = round(width/zoom/2);
    altTargetY = round(height/zoom/2);


    // instance des graphic, il ne la faut qu'une fois
    mainScreen.beginDraw();
      mainScreen.noFill();
      mainScreen.noStroke();
    mainScreen.endDraw();


    /////// CREATION WORLD //////

    int i=0;
    
    // TREE
    tree = new EntityTree(round(width/2),round(height/2));
    livings.add(tree);
    
    // Light
    i=2;
    while(i>0)
    {
      livings.add(new EntityLight(round(random(width)),round(random(height))));
      i--;
    }

    // DIRT 
    i=ceil(mapWidth/100);
    while(i>0)
    {
      livings.add(new EntityDirt(round(random(width)),round(random(height))));
      i--;
    }

    // CLOUD
    i=ceil(mapWidth/200);
    while(i>0)
    {
      livings.add(new EntityCloud(round(random(width)),round(random(height)),round(random(3))));
      i--;
    }

    // TOTEM
    livings.add(new EntityTotem(20,20));
    
  }
  /**
   * Void de dessin permanant 
  */
  public void draw()
  {
    
    background(0);
    //// UPDATE GAME //// 
    if(gameEnd)
    {
      if(timerReset == 0)
      {
        timerReset =maxTimerReset;
        gameEnd = false;
        respawnTotem = false;
        nbreHuman=0;
        nbreDemon=0;
        nbreCorpse=0;
        nbreDirt = 0;
        nbreCloud = 0;
        
        comptIDPlayer=0;
        comptIDEntity=0;
        // RESET
        
        // OSC sent reset message
        OscMessage myMessage =new OscMessage("/game/reset");
        oscP5.send(myMessage, clients);
        
        clients = new NetAddressList();
        
        livings = new ArrayList();
        tree = new EntityTree(round(width/2),round(height/2));
        livings.add(tree);
        
        // Light
        int i=2;
        while(i>0)
        {
          livings.add(new EntityLight(round(random(width)),round(random(height))));
          i--;
        }
    
        // DIRT 
        i=ceil(mapWidth/100);
        while(i>0)
        {
          livings.add(new EntityDirt(round(random(width)),round(random(height))));
          i--;
        }
        // Totem
        livings.add(new EntityTotem(0,0));
      }
      else
      {
        timerReset--;
      }
    }
    
    if(timerRespawn == 0)
    {
      timerRespawn = maxTimerRespawn;
      if(nbreDirt>0)
      {
        nbreDirt--;
        livings.add(new EntityDirt(round(random(width)),round(random(height))));
      }
      if(nbreCloud>0&&random(1)>0.5)
      {
        nbreCloud--;
        livings.add(new EntityCloud(round(random(width)),round(random(height)),round(random(3))));
      }
      if(respawnTotem)
      {
        if(random(1)>0.2)
        {
          respawnTotem = false;
          livings.add(new EntityTotem(20,20));
        }
      }
    }
    else
    {
      timerRespawn--;
    }

    for (int i=livings.size()-1; i>=0; i--)
    {
      // working
      Entity e =(Entity)livings.get(i);
      e.preDraw();
      e.work();

      // collision detection avec criterie particulier
      if (e.type.equals("human") || e.type.equals("demon"))
      {
        for (int j=livings.size()-1; j>=0; j--)
        {
          if (i!=j)
          {
            Entity e2 = (Entity)livings.get(j);

            if (e.checkCollision(e2.x, e2.y, e2.w, e2.h))
            {

              // demons et humains se blessent au contact
              if(((e.type.equals("demon")||e.type.equals("livingTotem"))&&e2.type.equals("human")) || 
                ((e.type.equals("human")&&(e2.type.equals("demon")||e2.type.equals("livingTotem")))))
              {
                  OscMessage myMessage =new OscMessage("/player/damage");
                  myMessage.add(e.ID);
                  myMessage.add(e2.atk);
                  oscP5.send(myMessage, clients);
              }
              // human / demon try to catch an item
              else if((e.type.equals("human")&&(e2.type.equals("humanCorpse")||e2.type.equals("demonCorpse")||e2.type.equals("humanSoul")||e2.type.equals("demonSoul")||e2.type.equals("light")||e2.type.equals("dirt")||e2.type.equals("cloud")))||
              (e.type.equals("demon")&&(e2.type.equals("humanSoul")||e2.type.equals("demonSoul")||e2.type.equals("light")||e2.type.equals("dirt")||e2.type.equals("cloud"))))
              {
                EntityItem item = (EntityItem)livings.get(j);
                // If other C_HUMAN Dont already have an Entity Possession..
                if(item.owner==null)
                {
                  // Moi je ne possède rien
                  EntityLiving owner = (EntityLiving)livings.get(i);
                  if(owner.item==null)
                  {
                    item.setOwner(owner);
                    
                    // OSC sent message set owner
                    OscMessage myMessage =new OscMessage("/entity/item/setOwner");
                    myMessage.add(item.ID);
                    myMessage.add(e.ID);
                    oscP5.send(myMessage, clients);
                  }
                }
              }
              // Demon catch a Corpse
              else if((e.type.equals("demon")&&(e2.type.equals("humanCorpse")||e2.type.equals("demonCorpse"))))
              {
                EntityCorpse corpse = (EntityCorpse)livings.get(j);
                // If other C_HUMAN Dont already have an Entity Possession..
                EntityLiving owner = (EntityLiving)livings.get(i);
                if(owner.item == null && corpse.owner==null && corpse.soul)
                {
                  corpse.extractSoul();
                  EntitySoul creatureSoul = new EntitySoul(corpse.type,corpse.x,corpse.y,owner);
                  livings.add(creatureSoul);
                  
                  // OSC Server Create Soul !!
                  OscMessage myMessage =new OscMessage("/entity/getSoul");
                  myMessage.add(creatureSoul.ID);
                  myMessage.add((int)creatureSoul.x);
                  myMessage.add((int)creatureSoul.y);
                  myMessage.add(creatureSoul.type);
                  oscP5.send(myMessage, clients);
                  
                  // Link Soul to Demon !!
                  myMessage =new OscMessage("/entity/item/setOwner");
                  myMessage.add(creatureSoul.ID);
                  myMessage.add(e.ID);
                  
                  oscP5.send(myMessage, clients);
                }
              }
            }
          }
        }
      }
      // Tree collision
      else if(e.type.equals("tree"))
      {
        for (int j=livings.size()-1; j>=0; j--)
        {
          if (i!=j)
          {
            Entity e2 = (Entity)livings.get(j);

            if (e.checkCollision(e2.x, e2.y, e2.w, e2.h))
            {

              if(e2.type.equals("humanCorpse")||e2.type.equals("demonCorpse")||e2.type.equals("dirt")||e2.type.equals("cloud"))
              {
                // regulation
                if(e2.type.equals("dirt"))
                {
                  nbreDirt++;
                }
                else if(e2.type.equals("cloud"))
                {
                  nbreCloud++;
                }
                
                EntityTree tree = (EntityTree)livings.get(i);
                EntityItem item = (EntityItem)livings.get(j);
                
                // cas ou ils sont possédé par :
                if(item.owner !=null)
                {
                  item.owner.item = null; 
                }
                
                // nourrit l'arbre seulement s'il y a au moins deux joueurs
                if(clients.list().size()>=2)
                {
                  tree.feed(item.food,item.water);
                }
                
                // delete Entity 
                item.delete();
                OscMessage myMessage =new OscMessage("/entity/delete");
                myMessage.add(e2.ID);
                oscP5.send(myMessage, clients);
                livings.remove(j);

              }
              else if(e2.type.equals("livingTotem")||e2.type.equals("demon"))
              {
                EntityTree tree = (EntityTree)livings.get(i);
                EntityLiving living = (EntityLiving)livings.get(j);
                if(tree.energie>0)
                {
                  tree.energie-=ceil(living.atk/10f);
                  OscMessage myMessage =new OscMessage("/entity/tree/update");
                  myMessage.add(tree.ID);
                  myMessage.add(tree.energie);
                  oscP5.send(myMessage, clients);
                }
              }
            }
          }
        }
      }
      // EntityTotem
      else if(e.type.equals("totem"))
      {
        EntityTotem totem = (EntityTotem)livings.get(i);
        // si EntityTotem pas plein
        if(totem.food < totem.maxFood)
        {
        // faire manger le totem si trouve une soul !
          for (int j=livings.size()-1; j>=0; j--)
          {
            if (i!=j)
            {
              Entity e2 = (Entity)livings.get(j);
  
              if((e2.type.equals("humanSoul")||e2.type.equals("demonSoul"))&&
                e.checkCollision(e2.x, e2.y, e2.w, e2.h)) 
              {
                EntitySoul soul = (EntitySoul)livings.get(j);
                if(soul.owner!=null)
                {
                  totem.feed(soul.food,soul.owner.ID);
                  soul.owner.item = null;
                  
                  // delete Entity
                  OscMessage myMessage =new OscMessage("/entity/delete");
                  myMessage.add(soul.ID);
                  oscP5.send(myMessage, clients);
                  livings.remove(j);
                }
              }
            }
          }
        }
        else if(!totem.dead)
        {
          totem.itsAlive();
          
          // OSC player receive !!!
          OscMessage myMessage =new OscMessage("/player/getControlOfTotem");
          myMessage.add(totem.lastDemonID);
          oscP5.send(myMessage, clients);
          
          // OSC delete Old Player
          myMessage =new OscMessage("/entity/delete");
          myMessage.add(totem.lastDemonID);
          oscP5.send(myMessage, clients);
          
          // Remove palyed Demon for regulate number human & démon
          // for pour trouver le player
          for(int j=livings.size()-1; j>=0;j--)
          {
            Entity entityDemon = (Entity)livings.get(j);
            if(entityDemon.ID==totem.lastDemonID)
            {
              livings.remove(j);
              j=-1;
            }
          }
            
          // reset state of totem
          totem.dead=true;
        }
        // le totem a déjà pris vie : on le supprime
        else if(totem.dead)
        {
          // OSC Totem Delete
          OscMessage myMessage =new OscMessage("/entity/delete");
          myMessage.add(totem.ID);
          oscP5.send(myMessage, clients);
          // delete  Entity
          livings.remove(i);
          
        }
      }
    

    }

    // reseting update
    if(updatePlayer)
    {
      updatePlayer = false;

      for (int i=livings.size()-1; i>=0; i--)
      {
        Entity myEntity = (Entity)livings.get(i);


        // send position for every player into world
        if(myEntity.type.equals("human") || myEntity.type.equals("demon")||myEntity.type.equals("livingTotem"))
        {
          // send position to player
          OscMessage myMessage =new OscMessage("/player/update");
          myMessage.add(myEntity.ID);
          
          // send position of player
          myMessage.add((int)myEntity.x);
          myMessage.add((int)myEntity.y);
          // envoie les position de tous les entity
          oscP5.send(myMessage, clients);
        }
      }
    }

    //// DRAWING MAP MAP MAP MAIN MAIN MAIN ////
    for (int i=0; i<livings.size(); i++)
    {
      // dessin
      ((Entity)livings.get(i)).draw();
    }

    //// DRAWING MAP MAP MAP SPEC SPEC SPEC ////

    // info sur l'écran

    stroke(255);
    fill(0);
    rect(-1, height-24, width+1,24);
    noStroke();
    fill(255);
    text("Human : "+nbreHuman+"\t - \t Demon : "+nbreDemon+"\t - \t Corpse : "+nbreCorpse,6,height-6);
    
  }
  
  
  ////////////////////////////////////////////////////////////////////////////////
  //
  //////////////////////////// CLASS CLASS CLASS /////////////////////////////////
  //
  ////////////////////////////////////////////////////////////////////////////////

  class Entity
  {
    // syntaxe
    protected String name = "chose";
    protected String type = "null";

    // physic
    protected PImage img;
    protected boolean inMovement = false;
    
    // chargement du client
    protected int ID;
    
    // caracteristic
    protected int w, h, imgW=0, imgH=0;
    protected int energie = -1;
    protected int stamina = 0;
    protected int light = 0;
    public int atk = 0;

    //world size
    protected int size = 20;

    //position
    protected float x, y;
    protected float x2, y2;
    protected int c;


    ////// constructor //////

    Entity()
    {
      // position aléatoire sur le mapWidth et mapHeightHeight
      x = round(random(mapWidth));
      y = round(random(mapHeight));

      // size d'un pixel, point
      w=1;
      h=1;

      // color gris
      c = color(200);

      //  ah si il y a image je prend les caracteristique de l'image
      // w et h ne change pas mais les imgW et imgH change
      if (img==null)
      {
        imgW = w;
        imgH = h;
      } else
      {
        imgW = img.width;
        imgH = img.height;
      }

      // récup ID Player
      ID = getIDPlayer();
    }

    Entity(int _x, int _y)
    {
      this();

      x = _x;
      y = _y;
    }


    ////// Method //////

    // work de l'entité appelé avant else draw()
    public void work()
    {
      inMap();
    }

    // force l'entité a resté dans la carte
    // en x (west est), en y (nord sud)
    protected void inMap()
    {
      //position
      if (x < 0)
        x = x + mapWidth;
      else if (x > mapWidth)
        x = x - mapWidth;

      if (y < 0)
        y = y + mapHeight;
      else if (y > mapHeight)
        y = y - mapHeight;
    }

    // permet de raliser l'effet autour de la map :
    // retourne l'entier mapWidth (à droite) ou nul   + (0) ou -mapWidth (à gauche)  
    // si est  sur gauche ou droite = -mapWidth, si non nul
    protected int inLimitMapToX()
    {
      if (x > mapWidth-mainScreen.width)
      {
        return -mapWidth;
      } else if (x < mainScreen.width)
      { 
        return mapWidth;
      } else
      {
        return 0;
      }
    }
    // permet de raliser l'effet autour de la map :
    // retourne l'entier mapHeight (en haut) ou nul   +  (0) ou -mapHeight (en bas)
    // en haut et en bas sont hehue, si en haut  +mapHeight, si pas en haut mais en bas -mapHeight
    protected int inLimitMapToY()
    {
      if ( y > mapHeight-mainScreen.height)
      {
        return -mapHeight;
      } else if (y < mainScreen.height)
      {
        return mapHeight;
      } else
      {
        return 0;
      }
    }

    // entité dans l'écran : action et dessin de l'entité
    public boolean onScreen()
    {
      // dans la zone visible de la caméra
      if (  x > targetX - altTargetX - screenMargX && x < targetX - altTargetX + mainScreen.width + screenMargX &&
        y > targetY - altTargetY -screenMargY && y < targetY - altTargetY + mainScreen.height + screenMargY )
      {
        return true;
      }
      // près d'un bord de la carte
      else if (inLimitMapToX() != 0 || inLimitMapToY() != 0 )
      {
        return true;
      }
      // Sinon elle est hors écran
      else
      {
        return false;
      }
    }

    // regard si la collision avec x2 y2 et w2 h2 collide x y w h
    public boolean checkCollision(float x2, float y2, int w2, int h2)
    {
      float coliX = abs(x - x2);
      float coliY = abs(y - y2);

      // bounding boxes detect for X
      if (coliX>mapWidth/2)
        coliX = mapWidth - coliX;

      // bounding boxes detect for Y
      if (coliY>mapHeight/2)
        coliY = mapHeight - coliY;

      // collision detection
      if (coliX <= w/2+w2/2 && coliY <= h+h2 )
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    public void delete()
    {}

    public void draw()
    {
      fill(c);
      rect(x-w/2, y-h, w, h);
    }
    public void preDraw()
    {}
    
    public String getName()
    {
      return name;
    }
    // Getter //

    // Position //
    public float getX()
    {
      return x;
    }
    public float getY()
    {
      return y;
    }

    public int getWidth()
    {
      return w;
    }
    public int getHeight()
    {
      return h;
    }
  }

  // Classe Living, don't have food

  class EntityLiving extends Entity
  {
    // allow to have items
    public EntityItem item=null;
    
    
    // direction
    protected float direction = 0;
    protected float speed = 0;

    
    /////// constructor /////////////
    EntityLiving()
    {
      // héritage construteur
      super();
    }

    EntityLiving(int _x, int _y)
    {
      super(_x, _y);
    }

    ///////// method  ///////////////

    public void work()
    {
      super.work();

    }
    
    public void setItem(EntityItem item)
    {
      this.item = item;
    }
    
    // surcharge delete, allow for C_HUMAN/demon go explose and to free allow item 
    @Override
    public void delete()
    {
      if(item!=null)
      {
        item.release();
        OscMessage myMessage =new OscMessage("/entity/item/free");
        myMessage.add(item.ID);
        
        oscP5.send(myMessage, clients);
        item = null;
      }
    }
  }

  // EntityDirt

  class EntityDirt extends EntityItem
  {
    // construteur
    EntityDirt(float x, float y)
    {
      super();
      type = "dirt";
      ID = getIDEntity();
      
      this.x = x;
      this.y = y;

      w = 4;
      h = 2;
      
      this.foodTree = true;
      this.food = 15;
      this.water = 1;
      
      // OSC SEND NEW DIRT !!!!
      OscMessage myMessage =new OscMessage("/entity/getDirt");
      myMessage.add(ID);
      
      myMessage.add((int)this.x);
      myMessage.add((int)this.y);
      
      oscP5.send(myMessage, clients);
    }
    
    EntityDirt(int ID, float x, float y)
    {
      this(x,y);  
      this.ID = ID;
    }
  }

  // EntityCloud

  class EntityCloud extends EntityItem
  {
    int level = 0;
    float angle = 0;

    // construteur
    EntityCloud(float x, float y, int level)
    {
      super();
      type = "cloud";
      ID = getIDEntity();
      
      this.x = x;
      this.y = y;
      c = C_WATER;
      
      w = 4;
      h = 2;
      
      angle = round(random(360));// initial direction of cloud
      
      this.level = level ;
      
      this.foodTree = true;
      this.food = 0;
      this.water = (this.level + 1)*5;
      
      // OSC
      OscMessage myMessage =new OscMessage("/entity/getCloud");
      myMessage.add(ID);
      myMessage.add((int)this.x);
      myMessage.add((int)this.y);
      myMessage.add(this.level);
      
      oscP5.send(myMessage, clients);
    }
 
    EntityCloud(int ID, float x, float y, int level)
    {
      this(x,y,level);  
      this.ID = ID;
    }
    
    @Override 
    public void work()
    {
      super.work();
      
      // go cloud
      if(owner == null)
      {
        // move in random direction
        angle = angle+random(1);
        x = x+cos(radians(angle))*((5-level)/10f);
        y = y-sin(radians(angle))*((5-level)/10f);
        
        // OSC sent position
        OscMessage myMessage =new OscMessage("/entity/cloud/update");
        myMessage.add(ID);
        myMessage.add((int)(x));
        myMessage.add((int)(y));
        oscP5.send(myMessage, clients);
      }
    }
  }
  
  //EntityLight

  class EntityLight extends EntityItem
  {
    //EntityLight offer light 

    // construteur
    EntityLight(float x, float y)
    {
      super();
      type = "light";
      ID = getIDEntity();
      this.x = x;
      this.y = y;

      w = 4;
      h = 2;
      
      c = L_WHITE;

      light = 0;
    }
     
    // fonction
    @Override 
    public void work()
    {
      super.work();
      if(owner!=null)
      {
        if(owner.type.equals("human"))
        {
          light = 50;
        }
        else
        {
          light = 0;
        }
      }
    }

    // dessin
    @Override
    public void preDraw()
    {
      // draw light to worldLight
      if (light>0)
      {
        fill(c);
        ellipse(x, y, light, light/5*4);

        // pour le petit écran
        if (inLimitMapToX() != 0 || inLimitMapToY() != 0)
        {
          // flèche à droite
          if (inLimitMapToX() != 0)
          {
            float xn;
            xn = x+inLimitMapToX();
            fill(255, 120f);
            ellipse(xn, y, light, light/5*4);
          }
          // flèche horizontal des fleches en bas
          if (inLimitMapToY() != 0)
          {
            float yn;
            yn = y+inLimitMapToY();
            fill(255, 120f);
            ellipse(x, yn, light, light/5*4);
          }
          if (inLimitMapToX() != 0 && inLimitMapToY() != 0)
          {
            float xn, yn;
            xn = x+inLimitMapToX();
            yn = y+inLimitMapToY();
            fill(255, 120f);
            ellipse(xn, yn, light, light/5*4);
          }
        }
        
        noStroke();
      }
    }

  }
  
  //EntityItem
  
  class EntityItem extends Entity
  {
    protected EntityLiving owner = null;
    protected boolean foodTree = false;
    public int food =0;
    public int water=0;
    
    // construteur
    EntityItem()
    {
      super();
      type = "item";

    }
    
    // fonction
    @Override 
    public void work()
    {
      super.work();

      if(foodTree)
      {
        moveToTree();  
      }
    }
    
    public void setOwner(EntityLiving newOwner)
    {
      owner = newOwner;
      owner.item = this;
    }
    
    public void release()
    {
      owner = null;
    }
    
    private void moveToTree()
    {
      // directiton et mangeable
      if (dist(x, y, tree.x, tree.y) < tree.light/2
        && owner==null)
      {
        // move X
        if (x < tree.x)
        {
          x += 0.2f;
        } else if (x > tree.x-1)
        {
          x -= 0.2f;
        }

        // move y 
        if (y < tree.y)
        {
          y += 0.2f;
        } else if (y > tree.y-1)
        {
          y -= 0.2f;
        }
       
        // ranger les variable du client
        OscMessage myMessage =new OscMessage("/entity/item/update");
        myMessage.add(ID);
        myMessage.add(x);
        myMessage.add(y);
        oscP5.send(myMessage, clients);
      }
    }
  }

  // EntityCorpse def

  class EntityCorpse extends EntityItem
  {
    public boolean humanCorpse;
    
    public boolean soul=true;
    
    // construteur
    EntityCorpse(String typeCorpse, float x, float y)
    {
      super();
      this.foodTree = true;
      w = 6;
      h = 2;

      this.x = x;
      this.y = y;
      
      this.ID = getIDEntity();
      if (typeCorpse.equals("human"))
      {
        this.type = "humanCorpse";
        this.humanCorpse = true;
        this.c = C_CORPSE_H;
        this.food = 3;
        this.water = 0;

      } 
      else
      {
        this.type = "demonCorpse";
        this.humanCorpse = false;
        this.c = C_CORPSE_D;
        this.food = 3;
        this.water = 1;
      }
        
      nbreCorpse++;
    }
    public void extractSoul()
    {
      // change information
      soul = false;
      c = C_CORPSE;
      OscMessage myMessage =new OscMessage("/entity/corpse/void");
      myMessage.add(ID);
      oscP5.send(myMessage, clients);
      
      water = 0;
      food = round(food /2);
    }
    // surcharge delete, met à jour le compteur de corps
    @Override
    public void delete()
    {
      nbreCorpse--;
    }
  }

  // EntitySoul def

  class EntitySoul extends EntityItem
  {
    public boolean humanSoul;

    // construteur
    EntitySoul( String TypeCorpse,float x, float y)
    {
      super();
      this.w = 4;
      this.h = 2;

      this.x = x;
      this.y = y;
      
      light = 10;
      
      this.ID = getIDEntity();
      println("corpse avec ID : "+ this.ID);
      if (TypeCorpse.equals("humanCorpse"))
      {
        this.humanSoul = true;
        this.type = "humanSoul";
        this.food = 5;

      } 
      else
      {
        this.humanSoul = false;
        this.type = "demonSoul";
        this.food = 1;
      }
      this.c = C_SOUL;
    }
    
    EntitySoul(String TypeCorpse, float x, float y, EntityLiving owner)
    {
      this(TypeCorpse,x,y);
      this.setOwner(owner);
    }
    
    // dessin
    public void preDraw()
    {
      fill(L_WHITE);

      ellipse(this.x, this.y, light, light/5*4);
      // pour le petit écran
      if (this.inLimitMapToX() != 0 || this.inLimitMapToY() != 0)
      {
        // flèche à droite
        if (this.inLimitMapToX() != 0)
        {
          float xn;
          xn = this.x+this.inLimitMapToX();
          ellipse(xn, this.y, light, light/5*4);
        }
        // flèche horizontal des fleches en bas
        if (this.inLimitMapToY() != 0)
        {
          float yn;
          yn = this.y+this.inLimitMapToY();
          ellipse(this.x, yn, light, light/5*4);
        }
        if (this.inLimitMapToX() != 0 && this.inLimitMapToY() != 0)
        {
          float xn, yn;
          xn = this.x+this.inLimitMapToX();
          yn = this.y+this.inLimitMapToY();
          ellipse(xn, yn, light, light/5*4);
        }
      }
      noStroke();
    }
    
    @Override
    public void delete()
    {}
  }

  // class Player : héritage des method fait par player ! : 
  class EntityHuman extends EntityLiving
  {
    // construteur
    EntityHuman(int ID, int ix, int iy, String name)
    {
      // héritage drawMethod
      super(ix, iy);

      // drawingParametre
      this.name = name;
      this.type = "human";
      this.w = 6;
      this.h = 2;
      this.atk = 15;

      this.ID = ID;
      this.c = C_HUMAN;
      
      nbreHuman++;
    }
    
    //* METHOD *//
    public void work()
    {
      super.work();
    }
    
    @Override
    public void delete()
    {
      super.delete();
      nbreHuman--;
    }
  }


  // classe EntityDemon
  class EntityDemon extends  EntityHuman
  {
    // construteur
    EntityDemon(int ID, int ix, int iy, String name)
    {
      super(ID, ix, iy, name);

      this.type="demon";
      this.c = C_DEMON;
      this.atk = 6;
      nbreHuman--;
      nbreDemon++;
    }
    
    
    
    //* METHOD // 
    @Override
    public void work()
    { 
      super.work();
      
    }
    
    @Override
    public void delete()
    {
      nbreHuman++;
      super.delete();
      nbreDemon--;
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////// CLASS MAJOR FOR WORLD ///////////////////////////
  ////////////////////////////////////////////////////////////////////////////////
  class EntityTree extends Entity
  {
    // Caracteristique tree
    private int epaisseur=5;
    private int maxTimer = 120; //2s
    private int timer = maxTimer;
    private int maxFood = 50;
    private int maxWater = 20;
    private int food = maxFood;
    private int water=0;

    // constructeur
    EntityTree(int EntityX, int EntityY)
    {
      super();

      type = "tree";
      
      ID = getIDEntity();

      x = EntityX;
      y = EntityY;

      w = epaisseur;
      h = w;
      
      energie = 500;
      light = round(energie/5);
      c = C_TREE;
    }
//// METHOD METHOD METHOD  
    // fonction
    public void work()
    { 
      // mis à jour light
      light = round(energie/5);
      
      if(!gameEnd)
      {
        if(energie==0)
        {
          gameEnd = true;
          humanVictory = false;
          
          // OSC END GAME
          OscMessage myMessage =new OscMessage("/game/end");
          myMessage.add(0);
          oscP5.send(myMessage, clients);
        }
        else if(energie==mapWidth+100)
        {
          gameEnd = true;
          humanVictory = true;
          // OSC END GAME
          OscMessage myMessage =new OscMessage("/game/end");
          myMessage.add(1);
          oscP5.send(myMessage, clients);
        }
      }
      
      // mis a jour eau et nouriture et énergie
      if(clients.list().size()>=2)
      {
        if (timer>0)
        {
          timer--;
        } 
        else
        {
         
          int deltaEnergie = 0;
          
          if(food>0)
          {
           food--;
           deltaEnergie++;
          }
          else
          {
            deltaEnergie--;
          }
          
          if(water>0)
          {
           water--;
           deltaEnergie++;
          }
          else
          {
            deltaEnergie--;
          }
          
          if(deltaEnergie!=0)
          {
            energie +=  deltaEnergie;
            energie = constrain(energie,0,mapWidth+100);
            timer = maxTimer;
            
            // OSC CHANGE VARIABLE ENERGIE
            OscMessage myMessage =new OscMessage("/entity/tree/update");
            myMessage.add(ID);
            myMessage.add(energie);
            oscP5.send(myMessage, clients);
          }
        }
      }
      
    }

    public void preDraw()
    {
      // draw light to worldLight
        fill(L_WHITE);

        ellipse(x, y, light*1.5f, ((light*1.5f)/5)*4);
        fill(L_GREEN);
        ellipse(x, y, light, light/5*4);

        // pour le petit écran
        if (inLimitMapToX() != 0 || inLimitMapToY() != 0)
        {
          // flèche à droite
          if (inLimitMapToX() != 0)
          {
            float xn;
            xn = x+inLimitMapToX();
            fill(L_WHITE);
            ellipse(xn, y, light*1.5f, ((light*1.5f)/5)*4);
            fill(L_GREEN);
            ellipse(xn, y, light, light/5*4);
          }
          // flèche horizontal des fleches en bas
          if (inLimitMapToY() != 0)
          {
            float yn;
            yn = y+inLimitMapToY();
            fill(L_WHITE);
            ellipse(x, yn, light*1.5f, ((light*1.5f)/5)*4);
            fill(L_GREEN);
            ellipse(x, yn, light, light/5*4);
          }
          if (inLimitMapToX() != 0 && inLimitMapToY() != 0)
          {
            float xn, yn;
            xn = x+inLimitMapToX();
            yn = y+inLimitMapToY();
            fill(L_WHITE);
            ellipse(xn, yn, light*1.5f, ((light*1.5f)/5)*4);
            fill(L_GREEN);
            ellipse(xn, yn, light, light/5*4);
          }
        }
        
        pushStyle();
        
        stroke(L_GREEN);
        noFill();
        ellipse(x, y, round((mapWidth+100)/5), round((mapWidth+100)/5)/5*4);
          
        popStyle();
    }
    
    public void feed(int iFood,int iWater)
    {
      food += iFood;
      water += iWater;
      
      food = constrain(food,0,maxFood);
      water = constrain(water,0,maxWater);
    }
    
    @Override 
    public int getWidth()
    {
      return light;
    }
    
    @Override 
    public int getHeight()
    {
      return light/5*4;
    }
  }

  ///// CLASS DEMON HUMAN TOTEM ///////
  
  class EntityTotem extends Entity
  {
    private int maxFood = 40;
    private int food =0;
    
    private int lastDemonID = -1 ;
    
    public boolean dead = false;
    
    EntityTotem(float x, float y)
    {
      super();
      ID = getIDEntity();
      type ="totem";
      this.x = x;
      this.y = y;
      w = 16;
      h = 6;
      c = C_TOTEM;
      
      OscMessage myMessage =new OscMessage("/entity/getTotem");
      myMessage.add(ID);
      myMessage.add((int)this.x);
      myMessage.add((int)this.y);
      myMessage.add(food);
      myMessage.add(maxFood);
      
      oscP5.send(myMessage, clients);
    }
    
    public void feed(int newFood,int ldID)
    {
      food+=newFood;
      lastDemonID = ldID;
      
      OscMessage myMessage =new OscMessage("/entity/totem/feed");
      myMessage.add(ID);
      myMessage.add(food);
      oscP5.send(myMessage, clients);
    }
    
    private void itsAlive()
    {
      EntityLivingTotem totem = new EntityLivingTotem(x,y);
      OscMessage myMessage =new OscMessage("/entity/totem/alive");
      myMessage.add(totem.ID);
      myMessage.add(totem.x);
      myMessage.add(totem.y);
      oscP5.send(myMessage, clients);
      
      livings.add(totem);
    }
  }
  
  class EntityLivingTotem extends EntityLiving
  {
    EntityLivingTotem(float x,float y)
    {
      super();
      ID = getIDEntity();
      name = "Demoniak Totem";
      type="livingTotem";
      
      this.x = x;
      this.y = y;
      
      c = C_TOTEM;
      w=16;
      h=6;
      
      atk=20;
    }
    
    @Override
    public void delete()
    {
      nbreDemon--;
      respawnTotem = true;
    }
  }


  ////////////////////////////////// TCHAT ///////////////////////////////////////
  class Tchat
  {
    public String resume = "";

    // method
    public void input(String next)
    {
      resume += next;
      resume += "\n";
    }

    public void saveInTxt()
    {
      // sauvegarde
      if (!resume.equals(""))
      {
        String [] newResume = split(resume, "\n");
        saveStrings(
        "greenlight_tchat_"+
          year()+"_"+
          month()+"_"+
          day()+"___"+
          hour()+"h"+
          minute()+"m"+
          second()+"s.txt", newResume);
      }
    }
  }


  ///////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////// OSC ZONE ///////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////
  // permet de avoir les address porte de diffusion
  NetAddressList clients = new NetAddressList();

  // String pour la gestion connection et déconnection joueurs
  String myConnectPattern = "/server/connect";
  String myDisconnectPattern = "/server/disconnect";

  // les ports du serveur et du clients
  int PORT_SERVER = 22000;
  int PORT_CLIENT = 23000;


  ///////////////////////
  // SET UP FONCTION


  // Initialisation osc
  public void setupOscP5()
  {
    // le canal d'écoute du serveur
    oscP5 = new OscP5(this, PORT_SERVER);

    // liste des fonctions d'écoute en fonction des messages envoyés par le client
    oscP5.plug(this, "oscPlayerRespawn", "/player/respawn");
    oscP5.plug(this, "oscPlayerUpdate", "/player/update");
    oscP5.plug(this, "oscPlayerDelete", "/player/delete");
    oscP5.plug(this, "oscPlayerDead", "/player/dead");
    oscP5.plug(this, "oscPlayerDropItem", "/player/drop");
    oscP5.plug(this, "oscMoveItem", "/entity/item/move");
    oscP5.plug(this, "oscReceptTchat", "/tchat/send");
    
    
  }

  //// RECEPT / SEND //// 
  // reception message et rediffusion 

  // fonction d'écoute 
  public void oscEvent(OscMessage theOscMessage) {
    if (!theOscMessage.isPlugged()) {

      // connection & déconnection
      if (theOscMessage.addrPattern().equals(myConnectPattern))
      {
        connectPlayer(theOscMessage.netAddress().address());
      }

      else if (theOscMessage.addrPattern().equals(myDisconnectPattern))
      { // déconnexion
        disconnectPlayer(theOscMessage.netAddress().address());
      }

      // default
      else
      { // rediffuse aux clients
        oscP5.send(theOscMessage, clients);
      }
    }
  }

  // function invoque ddes que le client sollicite l'instance d'un player 
  // invoqué par le client 
  public void oscPlayerRespawn(int playerID)
  {
    //Fonction création de player pour server
    int entityID = getIDEntity();
    
    int randX = 0;
    int randY = 0;
    
    // quelle position 
    String name;
    boolean humanOrDemon = humanOrDemon();
    
    if(humanOrDemon)
    {
      name = humanName[floor(random(humanName.length))];
      randX =(int)tree.getX() + round(random(tree.getWidth()))-tree.getWidth()/2;
      randY =(int)tree.getY() + round(random(tree.getHeight()))-tree.getHeight()/2;
    }
    else
    {
      name = demonName[floor(random(demonName.length))];
      randX = round(random(mapWidth));
      randY = round(random(mapHeight));
    }
    
    // instance envoyé au client
    OscMessage myMessage =new OscMessage("/player/add");
    myMessage.add(playerID);
    myMessage.add(entityID);
    myMessage.add(randX);
    myMessage.add(randY);
    myMessage.add(name);
    myMessage.add(parseInt(humanOrDemon));
    oscP5.send(myMessage, clients);
    
    // if the player is create for the server
    if(humanOrDemon)
    {
      livings.add(new EntityHuman(entityID,randX, randY, name));
    }
    else
    {
      livings.add(new EntityDemon(entityID,randX, randY, name));
    }
    
    updatePlayer = true; 
  }

  // fonction d'update de position d'un joueur demandé par player
  public void oscPlayerUpdate(int ID, int x, int y,int inMovement)
  {
    // on recherche le player qui as fait une demande d'update et on change son x et y
    for (int i=0; i<livings.size(); i++)
    {
      Entity e = (Entity)livings.get(i);

      if (e.ID==ID)
      {
        e.x=x;
        e.y=y;
        if(inMovement==0)
        {
          e.inMovement = false;
        }
        else
        {
          e.inMovement = true;
        }
      }

      updatePlayer = true;
    }
  }

  // function permettantd e supprimer un player d'après son ID
  public void oscPlayerDelete(int ID)
  {
    for (int i=livings.size()-1; i>= 0; i--)
    {
      Entity e = (Entity)livings.get(i);

      if (e.ID==ID)
      {
        // delete client
        OscMessage myMessage =new OscMessage("/entity/delete");
        myMessage.add(e.ID);
        oscP5.send(myMessage, clients);

        e.delete();
        livings.remove(i);
        i= -1;
      }
    }
  }

  // delete entity &&  crée corps
  public void oscPlayerDead(int ID)
  {
    EntityCorpse corpse;
    
    for (int i=livings.size()-1; i>= 0; i--)
    {
      Entity e = (Entity)livings.get(i);
      if (e.ID==ID)
      { 
        // add corpse to server
        corpse = new EntityCorpse(e.type,e.x,e.y);
          
        livings.add(corpse);

        // Create OSC msg for Corpse creation .....
        OscMessage myMessage =new OscMessage("/entity/getCorpse");
        myMessage.add(corpse.ID);
        myMessage.add((int)corpse.x);
        myMessage.add((int)corpse.y);
        myMessage.add(corpse.type); 
        oscP5.send(myMessage, clients);
        // delete player
        myMessage =new OscMessage("/entity/delete");
        myMessage.add(e.ID);
        oscP5.send(myMessage, clients);

        e.delete();
        livings.remove(i);
        i= -1;
        
      }
    }
  }
  public void oscPlayerDropItem(int ID)
  {
    EntityLiving player;
    for (int i=0; i<livings.size(); i++)
    {
      // put information
      if(((Entity)livings.get(i)).ID == ID)
      {
        player = (EntityLiving)livings.get(i);

        if(player.item != null)
        {
          OscMessage myMessage =new OscMessage("/entity/item/free");
          myMessage.add(player.item.ID);
          
          oscP5.send(myMessage, clients);
          player.item.release();
          player.item = null;
        } 
        i=livings.size();  
      }    
    }
  }
  
  // function permettant de bouger un objet de tout les client
  public void oscMoveItem(int ID, float x, float y)
  {

    // on recherche l'objet demandé et on change son x et y
    for (int i=0; i<livings.size(); i++)
    {
      Entity e = (Entity)livings.get(i);

      if (e.ID==ID)
      {
        e.x=x;
        e.y=y;
        
        i=livings.size();
      }
    }
    
    // envoi les messages à tous les clients
    OscMessage myMessage = new OscMessage("/entity/item/update");
    myMessage.add(ID);
    myMessage.add(x);
    myMessage.add(y);
    oscP5.send(myMessage, clients);
  }
  
  
  public void oscReceptTchat( String tchatMsg,int ID)
  {
    println("pString reçu : "+tchatMsg);
    tchat.input(tchatMsg);
    
    OscMessage myMessage =new OscMessage("/tchat/send");
    myMessage.add(tchatMsg);
    myMessage.add(ID);
    oscP5.send(myMessage, clients);
  }
  
  //// CONNECT ZONE ////
  private void connectPlayer(String address) {
    // if the client is not connected yet, add to the clients list
    if (!clients.contains(address, PORT_CLIENT)) {
      // add client
      clients.add(new NetAddress(address, PORT_CLIENT));
      println("### Ajoute l'ip "+address+" à la liste des joueurs.");

      ///////////////////////////////
      //Fonction création de player pour server
      int clientID = getIDPlayer();
      int entityID = getIDEntity();

      int randX = 0;
      int randY = 0;
      
      // quelle position 
      String name;
      boolean humanOrDemon = humanOrDemon();
      
      if(humanOrDemon)
      {
        name = humanName[floor(random(humanName.length))];
        randX =(int)tree.getX() + round(random(tree.getWidth()))-tree.getWidth()/2;
        randY =(int)tree.getY() + round(random(tree.getHeight()))-tree.getHeight()/2;
      }
      else
      {
        name = demonName[floor(random(demonName.length))];
        randX = round(random(mapWidth));
        randY = round(random(mapHeight));
      }
      
      // create server
      
      OscMessage myMessage =new OscMessage("/client/add");
      myMessage.add(clientID);
      myMessage.add(mapWidth);
      myMessage.add(mapHeight);
      
      // dimention bonus malus items
      myMessage.add(blackBonus);
      myMessage.add(blackMalus);
      myMessage.add(whiteBonus);
      myMessage.add(whiteMalus);
      myMessage.add(greenBonus);
      myMessage.add(greenMalus);

      oscP5.send(myMessage, clients.get(clients.size()-1));
      
      // display life
      myMessage =new OscMessage("/game/config/displayLife");
      myMessage.add(displayLife);
      oscP5.send(myMessage, clients);

      // SEND CLIENT PLAYER !!!!! + Entity
      for (int i= 0; i<livings.size(); i++)
      {
        Entity e = (Entity)livings.get(i);
        // player envoie e.type = human et démon;
        if(e.type.equals("human")||e.type.equals("demon"))
        {
          myMessage =new OscMessage("/entity/getPlayer");
          myMessage.add(clientID);
          myMessage.add(e.ID);

          // var stat player 
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          myMessage.add(e.getName());
          if(e.c==C_HUMAN)
          {
            myMessage.add(1);
          }
          else
          {
            myMessage.add(0);
          }
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("tree"))
        {
          myMessage =new OscMessage("/entity/getTree");
          myMessage.add(clientID);
          myMessage.add(e.ID);
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          myMessage.add(e.size);
          myMessage.add(e.light);
          myMessage.add(e.energie);
          oscP5.send(myMessage, clients);    
        }
        else if(e.type.equals("humanCorpse")||e.type.equals("demonCorpse"))
        {
          EntityCorpse corpse = (EntityCorpse)livings.get(i);
          
          myMessage =new OscMessage("/entity/getCorpse");
          myMessage.add(clientID);
          myMessage.add(corpse.ID);
          
          myMessage.add((int)corpse.x);
          myMessage.add((int)corpse.y);
          myMessage.add(parseInt(corpse.soul));
          
          myMessage.add(e.type); 
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("humanSoul")||e.type.equals("demonSoul"))
        {
          myMessage =new OscMessage("/entity/getSoul");
          myMessage.add(clientID);
          myMessage.add(e.ID);
          
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          myMessage.add(e.type); 
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("light"))
        {
          myMessage =new OscMessage("/entity/getLight");
          myMessage.add(clientID);
          myMessage.add(e.ID);
          
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          myMessage.add(e.light);
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("dirt"))
        {
          myMessage =new OscMessage("/entity/getDirt");
          myMessage.add(clientID);
          myMessage.add(e.ID);
          
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("cloud"))
        {
          EntityCloud cloud = (EntityCloud)livings.get(i);
          
          myMessage =new OscMessage("/entity/getCloud");
          myMessage.add(clientID);
          myMessage.add(cloud.ID);
          
          myMessage.add((int)cloud.x);
          myMessage.add((int)cloud.y);
          myMessage.add(cloud.level);
          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("totem"))
        {
          EntityTotem totem = (EntityTotem)livings.get(i);
          
          myMessage =new OscMessage("/entity/getTotem");
          myMessage.add(clientID);
          myMessage.add(totem.ID);          
          myMessage.add((int)totem.x);
          myMessage.add((int)totem.y);          
          myMessage.add(totem.food);
          myMessage.add(totem.maxFood);

          oscP5.send(myMessage, clients);
        }
        else if(e.type.equals("livingTotem"))
        {
          myMessage =new OscMessage("/entity/getLivingTotem");
          myMessage.add(clientID);
          myMessage.add(e.ID);
          myMessage.add((int)e.x);
          myMessage.add((int)e.y);
          
          oscP5.send(myMessage, clients);
        }
      }

      // ranger les variable du client
      myMessage =new OscMessage("/player/add");
      myMessage.add(clientID);
      myMessage.add(entityID);
      myMessage.add(randX);
      myMessage.add(randY);
      myMessage.add(name);
      myMessage.add(parseInt(humanOrDemon));
      oscP5.send(myMessage, clients);
      
      if(humanOrDemon)
      {
        livings.add(new EntityHuman(entityID,randX, randY, name));
      }
      else
      {
        livings.add(new EntityDemon(entityID,randX, randY, name));
      }
      
      updatePlayer = true;
    } 
    // Ou  s'il est dejà connecté
    else
    {
      println("### "+address+" est déjà connecté.");
    }
    println("### Actuellement, "+clients.list().size()+" sont connecté sur le server.");
  }

  // déconnection
  private void disconnectPlayer(String who)
  {
    // retiré si il peut l'être
    if (clients.contains(who, PORT_CLIENT))
    {
      // enleve client
      clients.remove(who, PORT_CLIENT);
      println("### "+who+" est retiré de la liste des joueurs.");
    } 
    // sinon on lui informe qu'il n'est pas connecté
    else
    {
      println("### "+who+" n'est pas connecté.");
    }

    println("### Actuellement, "+clients.list().size()+" sont connecté sur le server.");
  }

  ///////////////////////////////////////////
  // sauvegarde et déconnecte importante
  public void exit()
  {
    // déconnecte les joueurs
    OscMessage myMessage =new OscMessage("/client/disconnect");
    oscP5.send(myMessage, clients);

    // saugarde discution 
    tchat.saveInTxt();

    super.exit();
  }

  //////////////////////////////////////// KEY PRESSED & RELEASED METHOD //////////////////////////////////////////
  public void keyPressed()
  {
    if (keyCode == ARROW_LEFT)
      pressLeft = true;
    if (keyCode == ARROW_RIGHT)
      pressRight = true;
    if (keyCode == ARROW_UP)
      pressUp = true;
    if (keyCode == ARROW_DOWN)
      pressDown = true;
    if (keyCode == CTRL)
      pressCtrl = true;
  }

  public void keyReleased()
  {
    if (keyCode == ARROW_LEFT)
      pressLeft = false;
    if (keyCode == ARROW_RIGHT)
      pressRight = false;
    if (keyCode == ARROW_UP)
      pressUp = false;
    if (keyCode == ARROW_DOWN)
      pressDown = false;
    if (keyCode == CTRL)
      pressCtrl = false;
    
    if(key == 'd' || key == 'D')
    {
      if(displayLife ==0)
        displayLife = 1;
      else
        displayLife = 0;
      
      OscMessage myMessage =new OscMessage("/game/config/displayLife");
      myMessage.add(displayLife);
      oscP5.send(myMessage, clients);
    }
  }
  
  /////////////////////////// SPAWN WILL YOU SAY HUMAN ///////////////////////////////
  // retourn un boolean lors d'une instance de client : true pour humain, false pour démon
  
  int comptIDPlayer = 0;
  int comptIDEntity = 0;
  
  public int getIDPlayer()
  {
    comptIDPlayer++;
    return comptIDPlayer - 1;
  }
  public int getIDEntity()
  {
    comptIDEntity++;
    return comptIDEntity-1;
  }
  
  public boolean humanOrDemon()
  {
    // le cas où personne ou est uniquement présent
    if(nbreHuman == 0 && nbreDemon ==0)
    {
      if(frameCount%2==0)
      {
        return true;
      }
      else 
      {
        return false;
      }
    }
    
    // le cas où il n'y a pas d'humain sur le servuer
    else if(nbreHuman == 0)
    {
      return true;
    }
    else if(nbreDemon == 0)
    {
      return false;
    }
    
    // normalité
    else if(nbreDemon*pourcentHuman < nbreHuman*pourcentDemon)
      return false;
    else if(nbreDemon*pourcentHuman > nbreHuman*pourcentDemon)
      return true;
    else // on fait à peu pres :/
    {
      if(frameCount%2==0)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }
  
  public int idPos()
  {
    return 0;
  }

  static public void main(String args[]) {
    // chaque main et awake avant le setup
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "GreenLightServer" }
    );
  }
}
