/*
 * Holds the game's English texts as tables indexed by line, with null past the last line, and
 * draws the scrolling text crawl. Prepare picks a table by type and resets the crawl. drawHistory
 * is then called once per frame and returns the delay before the next frame. First two vertical
 * frame lines close in, then the lines scroll up between them, fading in red near the top and
 * bottom edges. Finally the frame lines open again and 0 is returned. keyPressed sets the scroll
 * speed between 1 and 3 pixels per frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CStrings{

    /**
     * In drawHistory, 0 selects PreHistory, 1 History and 2 endOfGame.
     */
    public  byte type;
    /**
     * Crawl stage: 0 frame closing, 1 scrolling, 2 frame opening, 3 finished.
     */
    private byte stage=0;
    /**
     * Table index of the top line still on screen; lineCount lines are drawn from it.
     */
    private byte firstLine;
    private byte lineCount;
    /**
     * Text is drawn between topY and bottomY and fades within 20 pixels of either.
     */
    private int topY;
    private int bottomY;
    private int width=0;
    private int height=0;
    /**
     * The frame lines' offset in stages 0 and 2, and the top line's height in stage 1.
     */
    private int y=0;
    /**
     * Pixels the text rises per 75 ms frame.
     */
    private int speed=1;
    private byte kind=0;

    /**
     * A line past the end returns null, which drawHistory takes as the end of the text.
     */
    public String History(int line){
        switch (line){
            case 0:return "After the first";
            case 1:return "successful experiment";
            case 2:return "the scientist ponders -";
            case 3:return "why not create an";
            case 4:return "army of 'super people'";
            case 5:return "who would submit only";
            case 6:return "to him and take control";
            case 7:return "over all the world.";
            case 8:return "In fact, each such";
            case 9:return "creature is able to";
            case 10:return "destroy a whole";
            case 11:return "building with just";
            case 12:return "his bare hands.";
        }
        return null;
    }

    public String PreHistory(int line){
        switch (line){
            case 0:return "Present time.";
            case 1:return "A scientist in a secret";
            case 2:return "laboratory intensively";
            case 3:return "performs experiments";
            case 4:return "by crossing genes,";
            case 5:return "trying to find";
            case 6:return "something that would";
            case 7:return "surpass the human";
            case 8:return "being. Finally as a";
            case 9:return "result of hard work by";
            case 10:return "the genius Dr.Tiran,";
            case 11:return "a new, special breed";
            case 12:return "of humans is created -";
            case 13:return "'the super person'.";
            case 14:return "That is the uniting of";
            case 15:return "the intelligence and";
            case 16:return "form of man, with the";
            case 17:return "speed, force and";
            case 18:return "dexterity of animals.";
        }
        return null;
    }

    public String endOfGame(int line){
        switch (line){
            case 0:return "Congratulations!";
            case 1:return "You have beat";
            case 2:return "Dr.Tiran, and broken";
            case 3:return "his plans. The people";
            case 4:return "are safe now...";
            // Empty strings are not null, so they scroll as blank lines instead of ending the
            // text.
            case 5:return "";
            case 6:return "";
            case 7:return "";
            case 8:return "";
            case 9:return "";
            case 10:return "Or maybe not?!";
            case 11:return "";
            case 12:return "";
            case 13:return "";
            case 14:return "";
            case 15:return "";
            case 16:return "Now Dr.Tyranny is";
            case 17:return "avalable in selection!";
        }
        return null;
    }

    /**
     * side must have at least one element and is written as an output: 1 for types 1 and 9, 0 for
     * every other type. An unknown type or line returns null. Some speeches run on into the next
     * type, for example 3 into 4.
     */
    public String Dialog(int type,int line,byte[] side){
        side[0]=0;

        switch (type){
            case 0:
                 switch (line){
                    case 0:return "Stay where you are!";
                    case 1:return "You're not gettin\u2019";
                    case 2:return "any farther!";
                 }
                 return null;

            case 1:
                 side[0]=1;
                 switch (line){
                     case 0:return "Stand aside, or";
                     case 1:return "I'll crush you.";
                 }
                 return null;

            case 2:
                 switch (line){
                     case 0:return "Ha ha ! You Fool!";
                     case 1:return "You'll never";
                     case 2:return "overcome me!";
                 }
                 return null;

            case 3:
                 switch (line){
                     case 0:return "Do you really think";
                     case 1:return "you can resist our";
                     case 2:return "creator? You're not";
                 }
                 return null;

            case 4:
                 switch (line){
                     case 0:return "even worthy to serve";
                     case 1:return "him - you're nothing!";
                     case 2:return "I'll kill you...";
                 }
                 return null;

            case 5:
                 switch (line){
                     case 0:return "This timeyou've gone";
                     case 1:return "too far. Your previous";
                     case 2:return "contenders were weak,";
                 }
                 return null;

            case 6:
                 switch (line){
                     case 0:return "they couldn't stop you.";
                     case 1:return "But I will crush you!..";
                 }
                 return null;

            case 7:
                 switch (line){
                     case 0:return "Hmm, so you're finally";
                     case 1:return "here. So you're stronger";
                     case 2:return "than the previous";
                 }
                 return null;

            case 8:
                 switch (line){
                     case 0:return "'super people'. Join";
                     case 1:return "to me, and I will make";
                     case 2:return "you a king of this world!";
                 }
                 return null;

            case 9:
                 side[0]=1;
                 switch (line){
                     case 0:return "I'll never be on your";
                     case 1:return "side. I've come to bring";
                     case 2:return "freedom to the people.";
                 }
                 return null;

            case 10:
                 switch (line){
                     case 0:return "Ha! What is a human?";
                     case 1:return "A poor immitation of God.";
                     case 2:return "I am the creator, I am";
                 }
                 return null;

            case 11:
                 switch (line){
                     case 0:return "a god, and you are my";
                     case 1:return "creation. I can't";
                     case 2:return "understand what He";
                 }
                 return null;

            case 12:
                 switch (line){
                     case 0:return "thought, when He gave";
                     case 1:return "to human beings freedom.";
                     case 2:return "People are at war with";
                 }
                 return null;

            case 13:
                 switch (line){
                     case 0:return "themselves; they kill";
                     case 1:return "each other for money...";
                 }
                 return null;

            case 14:
                 switch (line){
                     case 0:return "The World is full of dirt,";
                     case 1:return "and I am going to";
                     case 2:return "clear it...";
                 }
                 return null;

        }
        return null;
    }

    /**
     * Indexes 4 and 5 give the same name; any other index gives "none".
     */
    public String getName(int hero){
        switch (hero){
           case 0: return "Gesper";
           case 1: return "Protei";
           case 2: return "Lin";
           case 3: return "Akid";
           case 4: return "Tiran";
           case 5: return "Tiran";
        }
        return "none";
    }

    public String getStatName(int stat){
        switch (stat){
           case 0: return "Strength";
           case 1: return "Dexterity";
           case 2: return "Vitality";
           case 3: return "Blocking";
        }
        return "none";
    }

    public CStrings(int W,int H){
        width=W;
        height=H;
        // The crawl keeps 20 pixels clear at the top and bottom; with H 208, bottomY is 188.
        topY=20;
        bottomY=H-topY;
    }

    /**
     * Must be called before drawHistory; it starts the crawl at stage 0 with the first line at
     * speed 1.
     */
    public void Prepare(Graphics scrGraphics,byte Type){
        scrGraphics.setFont(Font.getDefaultFont());
        firstLine=0;
        lineCount=1;
        speed=1;
        stage=0;
        y=0;
        type=Type;
    }

    //Вступление
    public int drawHistory(Graphics scrGraphics){
        //Смещение строк
        int textMargin=20;
        // Red level of the current line, from 0 to 255.
        int Alpha=255;

        String line=null;

        switch (stage){
            case 0:
                // The frame lines step one pixel inward per 70 ms frame, from x -1 and width to x
                // 3 and width-4. After 5 frames the crawl starts with its first line at bottomY.
                scrGraphics.setColor(0);
                scrGraphics.fillRect(0,0,width,height);
                scrGraphics.setColor(0xFFFFFF);
                //Сдвигаем две новых рамки
                scrGraphics.drawLine(y-1,0,y-1,height);
                scrGraphics.drawLine(width-y,0,width-y,height);
                y++;
                if (y>=5){
                    //Список пошел
                    scrGraphics.setFont(Font.getDefaultFont());
                    y=bottomY;
                    speed=1;
                    scrGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
                    stage++;
                }
                return 70;

            case 1:
                //Стираем и отрисовываем две новых рамки
                scrGraphics.setColor(0);
                scrGraphics.fillRect(0,0,width,height);
                scrGraphics.setColor(0xFFFFFF);
                scrGraphics.drawLine(4,0,4,height);
                scrGraphics.drawLine(width-5,0,width-5,height);

                // Draws lines firstLine through firstLine+lineCount-1, each 20 pixels below the
                // one before; a null line ends the loop early at the end of the table.
                for (byte i=firstLine;i<firstLine+lineCount;i++){
                    switch (type){
                    case 0:
                         line=PreHistory(i);
                         break;
                    case 1:
                        line=History(i);
                        break;
                    case 2:
                        line=endOfGame(i);
                        break;
                    }
                    if (line!=null){
                       int lineWidth=scrGraphics.getFont().stringWidth(line);
                       int lineY=y+(i-firstLine)*textMargin;
                       Alpha=0xFF;
                       if (lineY-topY<textMargin) Alpha=(Alpha*((lineY-topY<<4)/textMargin))>>4;
                       if (bottomY-lineY<textMargin) Alpha=(Alpha*((bottomY-lineY<<4)/textMargin))>>4;
                       scrGraphics.setColor(Alpha,0,0);
                       // Subtraction binds tighter than the shift, so the x is
                       // (width-lineWidth)/2, which centres the line.
                       scrGraphics.drawString(line,width-lineWidth>>1,lineY,Graphics.TOP|Graphics.LEFT);
                       line=null;
                    }
                    else break;
                }
                y-=speed;
                //Вышли с предыдущей строкой на нужную позицию
                if (y<topY){
                    y+=textMargin;
                    firstLine++;
                    boolean end=false;
                    switch (type){
                    case 0:
                         if (PreHistory(firstLine)==null) end=true;
                         break;
                    case 1:
                        if (History(firstLine)==null) end=true;
                        break;
                    case 2:
                        if (endOfGame(firstLine)==null) end=true;
                        break;
                    }
                    if (end){
                       // Starts the frame lines opening from near their stage-1 positions.
                       y=5;
                       stage++;
                    }
                }

                // Counts every line whose top fits above bottomY: with bottomY 188 and y 150,
                // (38/20)+1 = 2 lines. The lowest line therefore never passes bottomY, and its
                // Alpha never goes below zero.
                lineCount=(byte)(((bottomY-y)/textMargin)+1);
                return 75;

            case 2:
                // The frame lines step one pixel outward per frame until y passes 0, then 1000 ms
                // pass before stage 3.
                scrGraphics.setColor(0);
                scrGraphics.fillRect(0,0,width,height);
                scrGraphics.setColor(0xFFFFFF);
                scrGraphics.drawLine(y-1,0,y-1,height);
                scrGraphics.drawLine(width-y,0,width-y,height);
                y--;
                if (y<0){
                    y=255;
                    stage+=1;
                    return 1000;
                }
                return 70;

            // Returns 0 on this and every later call until Prepare resets the stage.
            case 3:return 0;
            default:return 20;
        }
    }

    /**
     * keyCode is a game action here, since CLogo passes the result of getGameAction; UP speeds the
     * crawl and DOWN slows it, within 1 to 3 pixels per frame.
     */
    public void keyPressed(int keyCode){
        switch (keyCode){
                    //Ускорение и замедление прокрутки
                    case Canvas.UP:if (speed<3) speed++;
                         break;
                    case Canvas.DOWN:if (speed>1) speed--;
                         break;
        }
    }
}
