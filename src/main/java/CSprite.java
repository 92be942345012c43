/**
 * sprNum -1 marks a sprite that is not drawn.
 */
public class CSprite{

    public  int     x;
    public  int     y;
    public  byte    sprNum;                             //-1-если не показывается на экране
    private byte    lifeTime;
    private byte    frame;

//-----------------------------------------------------------------------------

    //Конструктор - просто делаем текущий номер кадра и время показа = 0
    public CSprite(){
        sprNum=-1;
        x=0;
        y=0;
        lifeTime=0;
        frame=0;
    }

//-----------------------------------------------------------------------------

    //Дублирование спрайта
    public void copy(CSprite source){
        sprNum=source.sprNum;
        x=source.x;
        y=source.y;
        lifeTime=source.lifeTime;
        frame=source.frame;
    }

//-----------------------------------------------------------------------------

    //Такт анимации спрайта
    public void nextTact(){
         // The sprite hides once frame reaches lifeTime; a lifeTime of 0 hides it on the first
         // tact.
         frame++;
         if (frame>=lifeTime) sprNum=-1;   //Умираем (не отображаем)
    }

//-----------------------------------------------------------------------------

    //Задаем время жизни спрайта
    public void setLifeTime(byte tact){
         // Restarts the count without changing sprNum.
         lifeTime=tact;
         frame=0;
    }

//-----------------------------------------------------------------------------
}
