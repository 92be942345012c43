public class CCombo{
    private byte id=0;                                      //Номер комбинации
    private byte length=0;                                  //Ее длина
    private byte[] sequence;                                //Нажатые кнопки
    private byte tact=0;                                    //С какого такта проверяется
    private byte tactLimit=0;                               //Крайний такт

    private byte pos=0;                                     //Последняя нажатая клавиша комбинации

    /**
     * Copies row comboID of the table into sequence; length must not exceed that row. pos starts
     * at 1, so sequence[0] counts as already pressed.
     */
    public CCombo(byte[][] combos,byte comboID,byte length,int limit){
        id=comboID;
        this.length=length;
        pos=1;
        tact=0;
        tactLimit=(byte)limit;
        sequence=new byte[length];
        //Копируем комбинацию из таблицы
        for (byte i=0;i<length;i++) sequence[i]=combos[comboID][i];    
    }

    public boolean Complete(){
        //Если все клавиши верно нажаты
        if (pos==length) return true;
        else return false;
    }

    /**
     * Call only while Complete() is false, since pos==length indexes past sequence. A wrong key
     * leaves pos unchanged.
     */
    public boolean checkNext(byte key){
        //Если нажата правильная кнопка
        if (sequence[pos]==key){
            pos++;
            return true;
        }
        return false;
    }

    public byte getID(){
        return id;
    }
    
    /**
     * Returns false only on the call where tact reaches tactLimit.
     */
    public boolean nextTact(){
        tact++;
        if (tact==tactLimit) return false;                  //Время вышло
        return true;                                        //Время еще есть
    }

}
