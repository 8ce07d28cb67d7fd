package jp.common;

/**
 * Stand-in for the unit host: the base of a unit. It holds the unit's detail and takes the script
 * lines that the unit hands to the host.
 */
public class UnitBaseCtrl
{

    /** ユニット詳細Bean、サブクラスのコンストラクタより先に作られる */
    private UnitDetailBean udb = new UnitDetailBean();

    public UnitDetailBean getUnitDetail()
    {
        return udb;
    }

    /**
     * スクリプト行をホストへ渡す。ここではそのまま標準出力に書く
     * @param strCommand String
     */
    public void JpCommandRunning(String strCommand)
    {
        System.out.println(strCommand);
    }
}
