public class CTimer extends Thread{

    private CGameCanvas canvas=null;

    public CTimer(CGameCanvas canvas){
        this.canvas=canvas;
    }

    public CTimer(){}
    //Основной цикл
    public void run(){
          // CGameCanvas.release interrupts the thread to end the loop.
          while (!isInterrupted()){
          //Определяем время текущего кадра
          long actuallyTime=System.currentTimeMillis();
          //Получаем задержку
          int delay=canvas.getDelay();
          //вычисляем, сколько реально потрачено на обработку
          actuallyTime=System.currentTimeMillis()-actuallyTime;
          //Если это время меньше чем положено - ждем
          if (actuallyTime<delay) try{
              // Sleeps only the rest of the frame: delay 50 with 20 ms of work sleeps 30.
              Thread.sleep(delay-actuallyTime);
              }catch (Exception ex){
              // The sleep clears the interrupt it ends on; it is set again to leave the loop.
              interrupt();
              }
          }
    }
}
