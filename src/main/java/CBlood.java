import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class CBlood {
   /** Массив с изображениями капель крови */
   private Image[] images = new Image[FRAME_COUNT];
   /** Количество кадров в массиве изображений */
   private final static byte FRAME_COUNT=3;
   /** Флаг, указывающий, является ли брызг крови левосторонним или 
    правосторонним */
   private boolean flipped = true;
   /** Время ожизни брызгов крови */
   private final static byte LIFETIME=10;
   /** Максимальное количество "капелек крови" */
   private final static byte MAX_DROPS=15;
   /** Объект для генерации случайных чисел */
   private Random random=new Random();
   private CSprite[] sprites = new CSprite[MAX_DROPS];
   private byte[] speedY=new byte[MAX_DROPS];
   private byte[] speedX=new byte[MAX_DROPS];
   
   public CBlood(boolean flipped) {
      this.flipped = flipped;
	  // Создаем массив изображений "капелек крови"
	  try {
		  Image srcImg = Image.createImage("/images/blood.png");
		  // Кол-во каров в исходной картинке
		  short framesInSrc = 3;
		  // Ширина исходной картинке в пикселях
		  int width = srcImg.getWidth();
		  // Высота исходной картинке в пикселях
		  int height = srcImg.getHeight();
		  int transform = flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;

		  for (byte i=0; i < FRAME_COUNT; i++) {
			 // The strip is cut into three equal frames, each mirrored when flipped.
			 images[i] = Image.createImage(srcImg,(width/framesInSrc)*i,0,width/framesInSrc,height,transform);
		  }
		  srcImg=null;
	  }
	  catch (Exception ex) {}
	  for (byte i=0; i < MAX_DROPS; i++)
		  sprites[i] = new CSprite();
   }

   /** Создает объект без загрузки изображений и спрайтов */
   public CBlood() {
   }

   /** Процедура рандомного разлета крови */
   public void create(int x, int y) {
      // Between 1 and 7 drops per splash.
      byte num = (byte)(1+Math.abs(random.nextInt())%7);

      for (byte i=0; i<num; i++) {
		 boolean placed = false;
		 // A slot with sprNum -1 is free. When none is left, the remaining drops are skipped.
		 for (byte k=0; k<MAX_DROPS; k++) {
			if (sprites[k].sprNum != -1)
			   continue;
			placed = true;
            sprites[k].sprNum = 0;
            sprites[k].x = x;
            sprites[k].y = y;
            speedX[k] = (byte)(Math.abs(random.nextInt())%10);
            // Initial upward speed is 4 to 10, and horizontal speed is 0 to 9.
            speedY[k] = (byte)(Math.abs(random.nextInt())%7+4);
            sprites[k].setLifeTime(LIFETIME);
			break;
		 }
		 if (!placed)
		    return;
      }
   }
   public void draw(Graphics g, int sY) {
	  for (byte i=0; i < MAX_DROPS; i++)
		 if (sprites[i].sprNum != -1)
            g.drawImage(images[sprites[i].sprNum], sprites[i].x, sY-sprites[i].y, Graphics.BOTTOM | Graphics.HCENTER);
   }
   public void nextTact() {
	  for (byte i=0; i<MAX_DROPS; i++) {
		  if (sprites[i].sprNum == -1) continue;
         // Тут в зависимости от флага flipped выполняется разлет крови в разные стороны 
         sprites[i].x+=flipped?(-speedX[i]):speedX[i];
         sprites[i].y+=speedY[i];
         // sprNum is both the phase and the frame index: 0 rises until speed drops to zero or
         // below, 1 falls until y reaches the ground, 2 is handed to CSprite, and any other value
         // frees the slot. For example, speedY 7 lifts y by 7, 4, then 1.
         switch (sprites[i].sprNum) {
			 case 0:
                speedY[i]-=3;
                if (speedY[i] <= 0) sprites[i].sprNum++;
                break;
			 case 1:
                speedY[i]-=3;
                if (sprites[i].y <= 0) {
                   sprites[i].sprNum++;
				   sprites[i].y = 0;
                   speedY[i] = speedX[i] = 0;
                }
                break;
			 case 2:
			    sprites[i].nextTact();
			    break;
			 default:
                sprites[i].sprNum = -1;
		  }
      }
   }

   public void release() {
	   for (byte i=0; i<FRAME_COUNT; i++)
	      images[i] = null;
   }
}
