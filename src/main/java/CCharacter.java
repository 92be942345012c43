/*
 * Models one fighter in a two-fighter match. Key presses choose a move through setMove, which sets
 * the animation frame, horizontal speed and jump speed. Per tick, nextTact steps the animation and
 * combo timers, Movement applies speed, knockback and gravity, and Interaction and isAtOpponent
 * refresh the edge and contact flags that Movement reads. Atack turns the current strike frame
 * into damage against an opponent's position, and Atacked lowers this fighter's health, picks a
 * reaction and returns the damage scaled by the hit chain. select must load frames and scale
 * before drawing or attacking, and newRound must set maxHealth before drawHealth divides by it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CCharacter
{
private boolean showBlood;
private CBlood blood;

/**
 * setMove stores move/10 in moveGroup, so the tens digit is the group: 0 standing, 1 jumps, 2
 * walks, 3 block, 4 ground hits, 5 air hits, 6 hit reactions and 7 power moves (72/10 = 7).
 */
public static final byte 
								CM_STAY=0,
//move
								CM_JUMP=11,
								CM_JUMPRIGHT=12,
								CM_JUMPLEFT=10,
								CM_FASTJUMPRIGHT=14,
								CM_FASTJUMPLEFT=13,
								
								CM_WALKLEFT=20,
								CM_WALKRIGHT=21,
//

//ATACK
								CM_BLOCK=30,
								
								CM_PUNCH=40,
								CM_KICK=41,
								CM_AIR_PUNCH=50,
								CM_AIR_KICK=51,
								CM_POWER_PUNCH=72,
								CM_POWER_KICK=73,
//								
								
								
								CM_KICKED=60,
								
								
								CM_AIR_KICKED=61; 
//defence
private byte defense;

//
private byte hits=0;

/**
 * Key sequences tracked for the left fighter. Row i, once completed, is replaced by
 * comboResults[i], so this array, comboResults, comboLengths and comboTimes must stay
 * index-aligned. For example left, right, punch (row 2) becomes CM_POWER_PUNCH.
 */
private static final byte[][] comboMoves={
									{CM_WALKLEFT,CM_WALKLEFT},
									{CM_WALKRIGHT,CM_WALKRIGHT},
									{CM_WALKLEFT,CM_WALKRIGHT,CM_PUNCH},
									{CM_WALKLEFT,CM_WALKRIGHT,CM_KICK}
									};
private static final byte COMBO_TYPES=(byte)comboMoves.length;
private static final byte[] comboResults={CM_FASTJUMPLEFT,
									CM_FASTJUMPRIGHT,
									CM_POWER_PUNCH,
									CM_POWER_KICK};
private CCombo combos[];

private byte speed;

private boolean onLeft;
private CGameCanvas canvas;
private String name;
private int scores;
//
private int special;
private byte power; //damage
//**************sprites****************
private CSprite effects[];
private byte[] frameDelays;
private short jumpSpeed;

private  byte level; //maxHealth
/**
 * Half-width at the reference scale of 16; getW scales it, and Movement also uses it unscaled as
 * the closest a walking-back fighter may get to its stage side.
 */
private static final short EDGE_MARGIN=75;
private static final byte EFFECT_COUNT=5;
/**
 * Static, so both fighters share one flag: the last isAtOpponent call sets it for both, and
 * endRound or newRound clears it for both.
 */
private static boolean nearOpponent=false;
private static final byte[] comboLengths={2,2,3,3};
private static final byte[] comboTimes={4,4,6,6};
private byte comboCount;
private byte move;
private byte frame;
private byte velX;
private byte moveTick; 

private boolean atEdge;//dangerous zone
private byte pushback;

/**
 * Static and overwritten by each constructor call that takes a stage width.
 */
private static int stageWidth=0;
private boolean holding;
private static final byte WALK_GROUP=2;
private boolean airborne; 
private boolean attackLocked=false;
public int x;
public int xScr;
public int y;
private byte barWidth;
private static final byte SPRITE_LIFE=5;
private int health;
private byte moveGroup;
private static final byte MAX_COMBOS=15;
private int maxHealth;
private static final short MAX_SPECIAL=1000;
/**
 * Successor of each of the 15 frames: 0-1 standing loop, 2 to 3 when a jump starts falling, 4-5
 * walk loop, 6 block holds, strikes 7 and 8 return to 0, air strikes 9 and 10 fall back to 3, 11
 * returns to 0, and 12-13-14 is the knockdown ending at 0.
 */
private static final byte[] nextFrame={1,0, 
											//0-1
										3,4, 
											//2,3
										5,4, 
											//4,5
										6,0, 
											//6,7
										0,3, 
											//8,9
										3,0, 
											//10,11
										13,14, 
											//12,13
										0 
											//14
											};
	
private static final byte HIT_DELAY=5;
private static final byte WALK_DELAY=5;
private Image[] frames;
private static final short FRAME_COUNT=15;
private static final byte SPEED_STEP=10;
private static final byte LABEL_OFFSET=13;
private boolean spawnEffect;
/**
 * Sprite scale in 1/16 units relative to a 50-pixel-wide frame, set in select; a 100-pixel frame
 * gives 32, which doubles every reach and width derived from it.
 */
private int scale;
public CCharacter(int width,int stageW,boolean onLeft,CGameCanvas canvas,boolean showBlood)
	{
	// Bars take half the screen minus a 5-pixel margin and the label gap: a 240-pixel screen gives
	// 120-5-13 = 102.
	barWidth=(byte)(((width)>>1)-5-LABEL_OFFSET);
	stageWidth=stageW;
	power=0;
	speed=0;
	level=0;
	defense=0;
	jumpSpeed=0;
	frame=0;
		// Ticks nextTact waits on each frame before taking nextFrame. A 0 means nextTact never
		// advances that frame, so jump, block and knockdown frames change only through setMove or
		// Movement. select lowers the non-zero entries by speed.
		frameDelays=new byte[] {SPEED_STEP,SPEED_STEP,0,0,
								WALK_DELAY,WALK_DELAY,0,HIT_DELAY,
								HIT_DELAY,6,6,7,
								0,0,6};
	 this.onLeft=onLeft;
	 setMove(CCharacter.CM_STAY);
	 scores=0;
	 special=0; 
	 health=100;
     this.canvas=canvas;
     effects=new CSprite[EFFECT_COUNT];
     frames=new Image[FRAME_COUNT];

  	this.showBlood=showBlood;
blood=new CBlood(onLeft);
	 //***combo
	 move=0;
  	 moveGroup=0;
	 comboCount=0;
  	 combos=new CCombo[MAX_COMBOS];	
  
	 for(int i=0;i<EFFECT_COUNT;i++)
		{
		 effects[i]=new CSprite();
		}//for(
  

	} // constructor ends
/**
 * Builds a fighter with no canvas, blood effect or stage width; maxHealth stays 0 until newRound.
 */
public CCharacter(){

jumpSpeed=0;
power=0;
speed=0;
level=0;
defense=0;
barWidth=0;
//0-1
frameDelays=new byte[] {	
						SPEED_STEP,SPEED_STEP,0, 
								0,

							//4,5
						WALK_DELAY,WALK_DELAY,
							//6,7,8
						0,HIT_DELAY,HIT_DELAY,
							//9,10,11
						6,6,7, 
							//12,13
						0,0, 
							//14
						6
						};
scores=0;
special=0;
health=100;
onLeft=false;
 
 effects=new CSprite[EFFECT_COUNT];
 frames=new Image[FRAME_COUNT];
 frame=0;
 //***combo
 move=0;
	 moveGroup=0;
	comboCount=0;
	combos=new CCombo[MAX_COMBOS];	
	  }

/**
 * Returns the damage the current frame deals to an opponent at otherX whose vertical span is y to
 * y+height, or 0. Only frames 7-10 can hit. Once a hit lands, attackLocked blocks further hits
 * until setMove starts a new move.
 */
public int Atack(int otherX,int y, int height,boolean otherAtEdge)
	{
	if(!attackLocked)
		{
		int damage=0;
		boolean gainSp=true;
		switch(frame)	
			{
					case 7:
							// Reach is scaled: punches reach 200 pixels at scale 16 and 400 at
							// scale 32, and kicks reach 220 at scale 16.
							if(Math.abs(x-otherX)<(scale*200>>4))// *200/16
								{
								if(move==CM_POWER_PUNCH)
									{
									// power already holds twice the chosen stat, so a stat of 5
									// gives power 10: a power punch deals 80 and a plain punch 60,
									// before the height bonus.
									damage=(power<<3);
									gainSp=false;
									}
								else
									{
									damage=(power<<2)+20;
									}
								}
					break;
				  	case 8:
							if(Math.abs(x-otherX)<(scale*220>>4))
								{
								if(move==CM_POWER_KICK)
									{
									damage=(power<<3);
									gainSp=false;
									}
								else
									{
									damage=(power<<2);
									}
								}
					break;
					case 9:
							if(Math.abs(x-otherX)<(scale*200>>4))
								{
								// Air strikes add the current horizontal speed and jump height, so
								// a leftward jump's negative velX lowers the damage.
								damage=(power<<2)+velX+this.y;
								}
					break;
					case 10:
							if(Math.abs(x-otherX)<(scale*220>>4))
								{
								damage=(power<<2)+velX+this.y;
								}
					break;
				// Any non-strike frame clears the lock and returns before special is touched.
				default:attackLocked=false;
						   return 0;
				
			}//swci
		//no damage unless the vertical ranges overlap
		int personHeight=getH();
		int edge=10;
		// this.y is the attacker's height above ground. The hit is cancelled when the attacker's
		// feet are above the target's top or its head is below the target's feet, with a 10-pixel
		// allowance on each side.
		if( this.y+edge>(y+height)-edge||this.y+personHeight-edge<y+edge)
		   damage=0; 
		
		if(damage>0)
			{
			// Height bonus: a strike landed 15 pixels up adds 30.
			damage+=(this.y<<1);
			attackLocked=true; 
			// Only speed toward the target is cut, so a moving strike stops at it while backward
			// motion continues.
			if (onLeft)
				{
				if(velX>0)velX=0;
				}
			else
				{
				if(velX<0) velX=0;
			    }
			// Recoil for the attacker when the target stands at its edge, a quarter of the damage. It
			// is skipped for power moves, whose pushback is their tick countdown.
			if(otherAtEdge && gainSp)
				pushback=(byte)(damage>>2);
			} //damage
		// Non-power hits charge a quarter of the final damage into special, 60 giving 15. With 0
		// damage this still runs and only redraws the special bar.
		if(gainSp)
			addSpecial(damage>>2);
		return damage;
		}
	return 0;
	}
/**
 * With dmgTest set, health is still lowered but the reaction, pushback, special gain and chain
 * count are skipped, and the plain damage is returned.
 */
public int Atacked(int damage,byte move,boolean dmgTest)
	{
	if(damage>0)
		{	
		if(frame==24)	return 0;
		
		// Knockback is an eighth of the damage before any block reduction.
		int push=damage>>3;
		if(this.move==CM_BLOCK)
					damage/=defense;
			
				health-=damage;
				// A fatal blow cuts the returned damage to the health that was left: 50 health and
				// 80 damage return 50.
				if(health<=0)
					{
					damage+=health;
					health=0;
					endRound();
					}
				if(dmgTest)	return damage;
				// holding is cleared first because setMove ignores calls while it is set, which
				// would leave a fighter in a power move unable to react.
				holding=false;
				pushback=0;
				if(health>0)
					{
					// A blocking fighter keeps its block. Otherwise any hit while airborne, or a
					// power or air move, knocks it into the air, and a plain punch or kick plays
					// the short recoil.
					if(this.move!=CM_BLOCK)
					{
					if(airborne)
							setMove(CM_AIR_KICKED);
							else
								{
								switch(move)
	   							{
									case CM_BLOCK:break;
									case CM_POWER_KICK:
									case CM_POWER_PUNCH:
									case CM_AIR_KICK:
									case CM_AIR_PUNCH:
															setMove(CM_AIR_KICKED);
									break;
									
									case CM_PUNCH:
									case CM_KICK:setMove(CM_KICKED);
									break;
									} //setmove
							} //airborne
					}	//block
				}//alive
				else
					{
					setMove(CM_AIR_KICKED);
					hits=0;
					}
				// Pushback is skipped at the fighter's own edge and while knocked into the air,
				// where its own speed already carries it away.
				boolean pushable=true;
			if(atEdge) pushable=false;
			if(this.move!=CM_AIR_KICKED && pushable)
				pushback=(byte)push;
			// The defender charges special by the full damage taken.
			addSpecial(damage);
			// hits counts blows taken during a reaction move and is reset by CM_STAY. A third
			// 40-damage hit in a row returns 120, and a block from standing returns 0 because hits
			// stays 0.
			if(moveGroup==6)
				hits++;
			return damage*hits;
			}//dmag
	return 0;
	}
/**
 * x,y is the screen position of the ground line. Power-move afterimages are drawn first, then the
 * current frame raised by the jump height, then blood.
 */
public void draw(int x,int y)
	{
	byte slot=-1;
	// During a power move each call stores the current frame as an afterimage in the first free
	// slot of 5; when all are busy, the slots shift down one and slot 0 is dropped.
	if(spawnEffect)
		{
		for(byte i=0;i<EFFECT_COUNT;i++)
			{
			if(effects[i].sprNum==-1)
				{
				slot=i;
				break;
				}
			}
		if(slot==-1)
			{
			//all slots busy, drop the oldest
			for(byte i=0;i<EFFECT_COUNT-1;i++)
				effects[i].copy(effects[i+1]);
			slot=EFFECT_COUNT-1;
			}
		effects[slot].x=x;
		effects[slot].y=y;
		effects[slot].sprNum=frame;
		effects[slot].setLifeTime(SPRITE_LIFE);
		}
	for(byte i=0;i<EFFECT_COUNT;i++)
		{
		if(effects[i].sprNum!=-1)
			{
			canvas.scrGraphics.drawImage(frames[effects[i].sprNum],effects[i].x,effects[i].y,Graphics.HCENTER|Graphics.BOTTOM);
			effects[i].nextTact();
			}
		}
	// When slot 0 has expired, the live run of slots behind it moves down one place and the last
	// slot is cleared.
	if(effects[0].sprNum==-1)
		{
		for(byte i=0;i<EFFECT_COUNT-1&&effects[i+1].sprNum!=-1;i++)
			effects[i].copy(effects[i+1]);
		effects[EFFECT_COUNT-1].sprNum=-1;
		}
	// createBlood uses this last screen x.
	xScr=x;
	canvas.scrGraphics.drawImage(frames[frame],x,y-this.y,Graphics.HCENTER|Graphics.BOTTOM);
	blood.draw(canvas.scrGraphics,y);
	}
/**
 * The bar sits 20 pixels down, the left fighter's from x 5 and the right's after the left bar and
 * a 26-pixel gap; show adds a white frame.
 */
public void drawHealth(boolean show)
	{
final byte MARGIN=20;
int yPos=MARGIN;
int xPos=5;
if(!onLeft)
	xPos+=barWidth+26;
	if(show)
		{
		canvas.scrGraphics.setColor(0xffffff);
		canvas.scrGraphics.drawRect(xPos-1,yPos-1,barWidth+1, 6);
		
		}	
	
	canvas.scrGraphics.setColor(0x550000);
	canvas.scrGraphics.fillRect(xPos,yPos,barWidth, 5);
	byte fillHeight=5;
	//////////
	int realHealth=barWidth*health/maxHealth;
	// The fill is barWidth*health/maxHealth, 51 of 102 pixels at 500 of 1000. It turns orange once
	// health is at or below an eighth of maxHealth.
	if(health>maxHealth>>3)
		canvas.scrGraphics.setColor(0x33ff33);

	else 
		canvas.scrGraphics.setColor(0xff5511);
	// The right fighter's fill starts further right, so its bar empties toward the outer edge.
	if(!onLeft)xPos=xPos+barWidth-realHealth; 
	canvas.scrGraphics.fillRect(xPos,yPos,realHealth, fillHeight);	
	}
/**
 * Slots below 4 show frames[frame+2*num], the pair loadSelImgs stored for hero num; other slots
 * show Opened! or Closed! centred on x.
 */
public void drawSel(int num,int x,int y,boolean opened)
	{

	if(num<4)	 
		canvas.scrGraphics.drawImage(frames[frame+(num<<1)],x,y,Graphics.HCENTER|Graphics.TOP);
		else
		{
		canvas.scrGraphics.setColor(0xff2222);
		if(opened)	
			canvas.scrGraphics.drawString("Opened!",x-(canvas.scrGraphics.getFont().stringWidth("Opened!")>>1),y+15,Graphics.TOP|Graphics.LEFT);
		else 
			canvas.scrGraphics.drawString("Closed!",x-(canvas.scrGraphics.getFont().stringWidth("Closed!")>>1),y+15,Graphics.TOP|Graphics.LEFT);
		}
	}
public void drawCombo()
	{
	if(hits>1)
		{
	
		int yPos=60;
		int xPos=10;
		canvas.scrGraphics.setColor(0xffff00);
		canvas.scrGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE));
		canvas.scrGraphics.drawString(hits+" hits",xPos,yPos,Graphics.LEFT|Graphics.TOP);
		}		
	}

/**
 * Same layout as drawHealth but 30 pixels down, filled by special out of 1000.
 */
public void drawSpecial(boolean show)
	{
	final byte MARGIN=30;
	int yPos=MARGIN;
	int xPos=5; //from edge
	if(!onLeft)
		xPos+=barWidth+26;
	canvas.scrGraphics.setColor(0xffffff);
	if(show)
		canvas.scrGraphics.drawRect(xPos-1,yPos-1,barWidth+1, 6);	
		canvas.scrGraphics.setColor(0xaa);
		canvas.scrGraphics.fillRect(xPos,yPos,barWidth, 5);		
	int realSpecial=barWidth*special/MAX_SPECIAL;
	canvas.scrGraphics.setColor(0x8888ff);
	if(!onLeft)xPos=xPos+barWidth-realSpecial; 
	canvas.scrGraphics.fillRect(xPos,yPos,realSpecial, 5);
	}//drawspecial
/**
 * Draws the left fighter's score right-aligned at the end of its bar and the right fighter's name
 * from the start of its bar, each over a black box that erases the previous text.
 */
public void drawStr()
	{
	int yPos=3;
	String str=""; 
	if(onLeft)
		str+=scores;
		else
		str=name;
	int xPos=5+barWidth; 
	if(!onLeft)
		xPos+=LABEL_OFFSET<<1;
	canvas.scrGraphics.setColor(0);
	if(onLeft)
		canvas.scrGraphics.fillRect(xPos-barWidth,yPos,barWidth, 15);
	else 
		canvas.scrGraphics.fillRect(xPos,yPos,barWidth, 15);
	canvas.scrGraphics.setColor(0xccccff);
	canvas.scrGraphics.setFont(Font.getDefaultFont());
	canvas.scrGraphics.drawString(str,xPos,yPos,(onLeft?Graphics.RIGHT:Graphics.LEFT)|Graphics.TOP);
	}
/**
 * nearOpponent is static, so this also clears it for the other fighter.
 */
public void endRound()
	{
	atEdge=false;
	nearOpponent=false;
	holding=false;
	spawnEffect=false;
	pushback=0;
	}
public int getFullHealth()
	{
	return maxHealth;
	}
public int getH()
	{
	return  frames[frame].getHeight();
	}
public int getHealth()		
	{
	return health;
	}
public byte getMove()
	{
	return move;
	}
public int getScores()
	{
	return scores;
	}
/**
 * Half-width for contact and edge tests: 75 at scale 16 and 150 at scale 32.
 */
public int getW()
	{
	return scale*EDGE_MARGIN>>4;
	}

/**
 * With getW 75 and width 75 the flag is true for any gap under 150 pixels.
 */
public void isAtOpponent(int otherX,int width)
	{
	nearOpponent=Math.abs(otherX-x)<getW()+width;
	}
public boolean isAtEdge()
	{
	
	return atEdge;
	}
/**
 * Only a standing fighter (group 0) or a jumping one (group 1) reacts; walks, strikes and
 * reactions ignore keys until they end. Walk, punch and kick set atkFirst so that updateCombos may
 * swap the move for a combo result before setMove runs.
 */
public void keyPressed(int key)
	{
	byte oldMove=move;
	boolean atkFirst=false;
	if(moveGroup==0)	
		{
		
		// A standing fighter takes ground moves, a jumping one only air attacks, and combos are
		// tracked only for the left fighter.
		if(key==CGameCanvas.KEY_NUM1)
			move=CM_JUMPLEFT;
		else if(key==CGameCanvas.KEY_NUM2||key==CGameCanvas.KEY_NUM5)
			move=CM_JUMP;
		else if(key==CGameCanvas.KEY_NUM3)
			move=CM_JUMPRIGHT;		
		else if(key==CGameCanvas.KEY_NUM4)
			{
			move=CM_WALKLEFT;
			atkFirst=true;
			}
		else if(key==CGameCanvas.KEY_NUM6)
			{
			move=CM_WALKRIGHT;
			atkFirst=true;
			}
		else if(key==CGameCanvas.KEY_NUM7)
			{
			move=CM_PUNCH;
			atkFirst=true;
			}
		else if(key==CGameCanvas.KEY_NUM8)
			move=CM_BLOCK;
		else if(key==CGameCanvas.KEY_NUM9)
			{
			move=CM_KICK;
			atkFirst=true;
			}
		if(!onLeft) atkFirst=false;
		if(atkFirst)
					updateCombos();
		}// if moveGroup
	else if (moveGroup==1)
		{
		if(key==CGameCanvas.KEY_NUM7)
			move=CM_AIR_PUNCH;
		else if(key==CGameCanvas.KEY_NUM9)
			move=CM_AIR_KICK;
		}
	
	
	// An unmapped key leaves move unchanged, so setMove is skipped and the current move's timers
	// stay intact.
	if(oldMove!=move)
				setMove(move);
	}//method
/**
 * Walking and blocking last only while the key is held; other moves run to their own end.
 */
public void keyReleased()
	{
	 if(moveGroup==WALK_GROUP||moveGroup==3)
			{
				setMove(CM_STAY);
			}
	} //
/**
 * For each of the first heroesNum-1 names, the two top-left 50x50 cells of its sheet go to
 * frames[2i] and frames[2i+1]; 15 frames fit at most 7 heroes. Any failure ends loading silently.
 */
public void loadSelImgs(CStrings heroesStr,int heroesNum){
	
	moveTick=0;
	
	Image tmpImg=null;
	try{
		for(int i=0;i<heroesNum-1;i++){
			tmpImg=Image.createImage("/images/"+heroesStr.getName(i)+".png");
			frames[i<<1]=Image.createImage(tmpImg, 0,0,50,50,0);//frame 1	
			frames[(i<<1)+1]=Image.createImage(tmpImg,50,0,50,50,0);//select frame 2
			tmpImg=null;
			System.gc();
			try{
				Thread.sleep(30); }
			catch(Exception e){}
			
			}
		}catch(Exception e){}

	}
/**
 * maxHealth grows by 100 per level, so level 2 gives 1200.
 */
public void newRound()
	{
	maxHealth=1000+100*level;
	health=maxHealth;
	special=0;
	move=0;
	hits=0;
	nearOpponent=false;
	atEdge=false;
	clearCombos();
	}
/**
 * i-- revisits the slot that removeCombo refills. The animation then steps once moveTick reaches
 * the frame's delay.
 */
public void nextTact()
		{
		blood.nextTact();
		for(byte i=0;i<comboCount&&i<MAX_COMBOS;i++)
			{
			if(!combos[i].nextTact())
				{
				removeCombo(i);
				i--;
				}
			}
		byte frameStep=frameDelays[frame];
	 	if(frameStep!=0)
		{
		moveTick++;		
		
			if(moveTick>=frameStep) 	
				{
				//when to finish
				if(frame==FRAME_COUNT-1||(move==CM_KICKED))
					{
					// A finished knockdown (frame 14) or recoil returns a living fighter to
					// standing; a defeated fighter in recoil is sent into the knockdown instead.
					if(health>0)
						setMove(CM_STAY);
						else
						if(move==CM_KICKED)
							setMove(CM_AIR_KICKED);
					}
				else
					{
					// While holding, a successor of 0 is not taken, so power moves stay on strike
					// frame 7 or 8 until Movement's countdown releases them.
					if(holding&&nextFrame[frame]!=0)	
						{	
						frame=nextFrame[frame];// else stay in frame and hold in it forever
						}
					else if(!holding)
						{
						frame=nextFrame[frame];
						}
					moveTick=0;
					}
				}//if move speed
			}//delays!=0
			// Ground strikes end when their frame wraps to 0, which returns the fighter to
			// CM_STAY.
			if(moveGroup!=0)
				{
				if(frame==0)
					{
					if(moveGroup==4)
						setMove(CM_STAY);
					}
					}
			

			}//tact
	
public void release(boolean blood)
	{
		for(byte i=0;i<FRAME_COUNT;i++)
			frames[i]=null;
		if(blood)
		this.blood.release();
	}
public void scoresUp(int addNum)
	{
	scores+=addNum;
	drawStr();
	}
/**
 * Applies a hero's stats and cuts its 4x4 sprite sheet into 15 frames, mirrored for the right
 * fighter.
 */
public void select(String name,byte speed,byte power,byte levelOfTheHero,byte defense,CGameCanvas c)
	{
	this.power=(byte)(power<<1);
	this.speed=speed;
	this.level=levelOfTheHero;
	this.defense=defense;
	this.name=name;
		Image image=null;	
	int mirror=onLeft?0:Sprite.TRANS_MIRROR;
	try{
		image=Image.createImage("/images/"+name+".png");
		byte rows=4;
		byte cols=4;
		int frameHeight=image.getHeight()/rows;
		int frameWidth=image.getWidth()/cols;
		for(byte i=0;i<FRAME_COUNT;i++)
			{
		
			//**************
			frames[i]=Image.createImage(image,frameWidth*(i%cols),frameHeight*(i/cols),frameWidth,frameHeight,mirror);
			if(frameDelays[i]!=0)
				{
				// Delays shrink by speed >> 2, so speed 8 takes 2 ticks off each animated frame
				// and a strike's 5 becomes 3; the stored array is changed in place.
				frameDelays[i]=(byte)(frameDelays[i]-(speed>>(SPEED_STEP>>2)));	
				}
		}
		
	image=null;
	System.gc();
	try{
		Thread.sleep(30);
	}catch(Exception ex){}
	
		
	// Frame width*16/50: 32 for a 100-pixel frame. If loading throws, scale keeps its earlier
	// value.
	scale=(frames[0].getWidth()<<4)/50;
	}catch(Exception e){}
	
	
	}
public void setHealth(int health){
	this.health=health;
	}
public void setMove(byte toMove)
	{
	if(holding)//so we cannot change move untill we achieve the goal
		{
		return ;
		}
	// Clearing the lock lets each new move land one hit of its own.
	attackLocked=false;
	
	this.move=toMove;
	moveTick=0;

	moveGroup=(byte)(this.move/10); //moveGroups (2==WALK_GROUP)	
	{
		//атака
	
	switch(move)
		{
		// Power moves cost 150 special for the punch and 300 for the kick. When addSpecial refuses
		// the cost, the move falls back to the plain punch or kick.
		case CM_POWER_PUNCH:
			if(!addSpecial(-150))
			{
			setMove(CM_PUNCH); 
			return;
			}
		break;
		case CM_POWER_KICK:
			if(!addSpecial(-300))
			{
			setMove(CM_KICK); 
			return;
			}
		break;
		}
	switch(move)		
		{ 
		case CM_STAY://stay
			velX=0;
			frame=0;
			spawnEffect=false;
			airborne=false;	
			atEdge=false;	
			hits=0;
			break;
		case CM_JUMPLEFT:frame=2;
			// Jump impulse is 7+speed/2: speed 6 gives 10, and with gravity of 2 per Movement call
			// the fighter climbs 10+8+6+4+2 = 30 before falling.
			jumpSpeed=(short)(7+(speed>>1));
			velX=(byte)(-SPEED_STEP-speed);//skorost	
			airborne=true;
			
			break;
		case CM_JUMP:
					frame=2;
			jumpSpeed=(short)(7+(speed>>1));
			airborne=true;
			break;
		case CM_JUMPRIGHT:
			frame=2;
			velX=(byte)(SPEED_STEP+speed);
			jumpSpeed=(short)(7+(speed>>1));
			airborne=true;
			break;
		case CM_FASTJUMPLEFT:
								frame=2;
								jumpSpeed=7;
								velX=(byte)(-SPEED_STEP-(speed<<1));//skorost	
								airborne=true;
							break;
		case CM_FASTJUMPRIGHT:
								frame=2;
								jumpSpeed=7;
								velX=(byte)(SPEED_STEP+(speed<<1));//skorost
								airborne=true;
							break;
		case CM_WALKLEFT:
			velX=(byte)(-SPEED_STEP-speed);//skorost
			
			frame=4;
			
			break;
		case CM_WALKRIGHT:
			frame=4;
			velX=(byte)(SPEED_STEP+speed);//skorost
			break;
		case CM_BLOCK:
			frame=6;
			
			break;
		case CM_PUNCH:
			frame=7;	
			
			
			break;		
		case CM_KICK:
			frame=8;			
			break;
		case CM_AIR_PUNCH:
				frame=9;
			
			break;		
		case CM_AIR_KICK:
			frame=10;
			
			break;
		case CM_KICKED:
				frame=11;
				velX=0;
			break;
		// Knockdown is a small hop with jumpSpeed 3, moving away from the opponent, so the left
		// fighter goes left.
		case CM_AIR_KICKED: 
		createBlood();
				frame=12;
			jumpSpeed=3;
			velX=(byte)(SPEED_STEP+(speed<<1));//skorost
			if(onLeft) velX=(byte)-velX;
			airborne=true;
			break;
		// Power moves rush toward the opponent at 10+4*speed and set holding, so further setMove
		// calls are ignored. Here pushback counts the ticks Movement lets the rush last: 5 or 10.
		case CM_POWER_PUNCH:
			frame=7;
			velX=(byte)(SPEED_STEP+(speed<<2));//skorost
			if(!onLeft)velX=(byte)-velX;
			holding=true;
			spawnEffect=true;
			pushback=5;
			break;
		case CM_POWER_KICK:
			frame=8;
			velX=(byte)(SPEED_STEP+(speed<<2));//skorost
			if(!onLeft)velX=(byte)-velX;
			holding=true;
			pushback=10;
			spawnEffect=true;
			break;			
		default: frame=0;
			break;
		}//switch
	}
	}
/**
 * Returns true only on the tick the fighter lands.
 */
public boolean Movement()
	{
	
	if(velX!=0) //trailing inertion
		{	
		boolean canMove=true;
		// Backward motion stops at the fighter's own edge and forward motion stops on contact.
		// Walking back also clamps x to EDGE_MARGIN from the stage side.
		if(onLeft)
			{
			if (velX<0)
				{
				if(atEdge)canMove=false;
				if(x<EDGE_MARGIN)x=EDGE_MARGIN;
				}
			else
				{
				if(nearOpponent)canMove=false;
				}
			}//leftHero
		else
			{
			if (velX>0)
				{
				if(atEdge) canMove=false;
				if(x>stageWidth-EDGE_MARGIN)
									x=stageWidth-EDGE_MARGIN;
				}
			else
				{
				if(nearOpponent)canMove=false;
				}
			}
		// When blocked during a power rush, the speed is zeroed so the rush stops at the opponent.
		if(canMove)
			x+=velX;
		else if(holding)
				velX=0;
		}//velx
	// During a power move, pushback is a countdown: 5 gives 5 ticks, then holding ends and the
	// fighter stands.
	if(holding)	
		{
		pushback--;
		if(pushback==0)
			{
			holding=false;
			setMove(CCharacter.CM_STAY);
			}
		}
	else
	if(pushback!=0)
		{
		// Otherwise pushback shoves the fighter away from the opponent unless it is at its edge,
		// shrinking by 3 each tick: 10 moves it 10, 7, 4 and 1 pixels, 22 in all.
		if(onLeft)
			{
			//pushBack
			if(!atEdge)
				x-=pushback;
			}
		else
			{
			if(!atEdge)
				x+=pushback;
			}
		if(Math.abs(pushback)<3){pushback=0;}else pushback-=3;
		}
	
	// On the first falling tick the frame advances once, and moveTick set to 1 marks it done; jump
	// and knockdown frames have delay 0, so nextTact leaves moveTick alone.
	if(moveGroup==1)
		{
		if(moveTick==0 &&jumpSpeed<0)
			{
			moveTick++;
			frame=nextFrame[frame];
			}
		}
	else
	if(move==CM_AIR_KICKED)
		{
		if(moveTick==0 &&jumpSpeed<0)
			{
			moveTick++;
			frame=nextFrame[frame];
			}
		}	
	
	boolean landed=false;
	
if(airborne)
	{
	y+=jumpSpeed;
	// y is height above ground; landing clamps it to 0 and stops horizontal speed.
	jumpSpeed-=2;
	if(y<=0){
		velX=0;
		landed=true;
		airborne=false;
		y=0;
		jumpSpeed=0;
			// A knocked-down fighter moves on from frame 13 to 14, whose delay in nextTact ends
			// the sequence; every other move returns to standing.
			if(moveGroup==6){frame=nextFrame[frame];
			}
			else
			setMove(CM_STAY);}

	}
return landed;
}//movement *****************	
private void clearCombos()
	{
	for(byte i=0;i<MAX_COMBOS;i++)
		combos[i]=null;
	comboCount=0;
	}
/**
 * Blood needs both the canvas setting and this fighter's flag. It is placed at the last drawn
 * screen x with the jump height plus 40.
 */
private void createBlood()
	{
	if(canvas.Blood&&showBlood){
		blood.create(xScr,y+40);
		}
	}
/**
 * Caps special at 1000. A change that would leave it negative is undone and returns false, so
 * costs are all-or-nothing, while a capped gain still returns true.
 */
private boolean addSpecial(int addition)
	{
	special+=addition;
	boolean gained=true;
	if(special>MAX_SPECIAL)
		special=MAX_SPECIAL;
	if(special<0)
		{
		special-=addition;
		gained=false;
		}
	drawSpecial(false);
	return gained;
	}//add
/**
 * Later entries shift down one place, so callers that loop forward must revisit the same index.
 */
private void removeCombo(byte index)
	{
	this.combos[index]=null;
	for(byte j=index;j<comboCount-1&&j<MAX_COMBOS-1;j++)
		{
		this.combos[j]=this.combos[j+1];
		}
	comboCount--;
	this.combos[comboCount]=null;
	}
/**
 * Combos whose checkNext rejects the move are dropped, and the first completed one replaces move
 * with its result and clears all tracking. Otherwise each pattern that starts with this move gets
 * a new tracker, up to 14; a left step starts rows 0, 2 and 3.
 */
private void updateCombos()
	{
	switch(move)
		{
		case CM_WALKLEFT://20
		case CM_WALKRIGHT:
		case CM_PUNCH://40
		case CM_KICK:
			for(byte i=0;i<comboCount;i++)
				{
				if(!combos[i].checkNext(move))
					{
					removeCombo(i);i--;
					}
				else
					if(combos[i].Complete())
						{
							move=comboResults[combos[i].getID()];
							clearCombos();
							return ;
						}
				}// for(+)
			for(byte i=0;i<COMBO_TYPES;i++)
				{
				if(move==comboMoves[i][0]&&comboCount<MAX_COMBOS-1)
					{
					combos[comboCount]=new CCombo(comboMoves,i,comboLengths[i],comboTimes[i]);
					comboCount++;
					}
				}
		default:
							return;
		}
	}
/**
 * A fighter is at its edge within one half-width of its own side: the left one at x up to getW,
 * the right one at x from stageWidth-getW.
 */
public void Interaction()
	{
	if(onLeft)
		{
		atEdge=(x<=getW());
		}else		
			{
			atEdge=(x>=stageWidth-getW());
			}
	}
}//class
