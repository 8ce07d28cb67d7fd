/*
 * Lets a unit drive domio objects: each call is delegated to the current domio in the field xml,
 * while mapXml and the unit detail bean, under "xml_" plus a name, hold the others so chengeXml
 * can switch between them by name. Read methods, when the bean's MyJpPath string is set, also run
 * a script command calling setString with a key such as "Text_" plus SetName and a value built
 * from the path and the result, each part escaped by quote. The constructor registers the listener
 * names and selects the empty-named set, so a new unit starts with one empty domio.
 */
package jp.dralefen.kagura.xml;

import java.util.HashMap;
import java.util.LinkedList;

import jp.common.LogPrint;
import jp.common.UnitBaseCtrl;
import jp.common.UnitDetailBean;

import org.w3c.dom.DOMException;

public class xml extends UnitBaseCtrl
{

    /** xmlクラス */
    private domio xml = new domio();
    /** 複数のxmlオブジェクトを保持し、必要に応じて変更する */
    HashMap mapXml = new HashMap();
    /** 自分用にユニット詳細Beanを保持 */
    private static UnitDetailBean myUdb;

    /** Detail設定用キー */
    private String SetName ="";

    /**
     * Sets name, version and daemon flag on the bean and registers listener names that match the
     * key prefixes the read methods send.
     */
    public xml()
    {
        // myUdb is static, so every instance shares it and the latest assignment wins. SetName
        // belongs to each instance.
        myUdb = getUnitDetail();
        myUdb.setString("UnitName", "XML汎用IO");
        myUdb.setString("version", "1.0.9");
        myUdb.addUnitListener("Text");// 文字列を設定する
        myUdb.addUnitListener("Size");// 現在のノード数を設定する
        myUdb.addUnitListener("Path");// 現在のPath設定名を設定する
        myUdb.addUnitListener("Attribute");// 属性値を現在のキー名で設定される
        myUdb.addUnitListener("Child");// 現在ノードに対する子要素名
        myUdb.addUnitListener("ChildNodeSize");// 現在ノードの子要素数
        myUdb.setDaemon(true);
        // With mapXml still empty, this creates a fresh domio and stores it in the bean under
        // "xml_".
        chengeXml();

    }

    /**
     * xmlを変化させる
     */
    public void chengeXml()
    {
        // The empty name is the default set selected by the constructor.
        chengeXml("");
    }

    /**
     * xmlを変化させる
     */
    public void chengeXml(String strSetName)
    {
        myUdb = getUnitDetail();
        if( mapXml.get(strSetName ) != null)
        {
            // A known name takes its domio back from the bean; if the bean entry is not a domio,
            // the current xml is kept and mapped to that name.
            if(myUdb.get("xml_" + strSetName) instanceof domio)
            {
                xml = (domio)myUdb.get("xml_" + strSetName);
            }
        }else
        {
            // An unknown name gets a fresh domio with no document, so load or newXml must fill it
            // before cn or any read.
            xml = new domio();
            myUdb.set("xml_" + strSetName, xml);
        }
        // mapXml always holds the selected name afterwards, and SetName labels the keys of later
        // script commands.
        mapXml.put(strSetName, xml );
        SetName = strSetName;
    }

    /**
     * 新規XMLを作成する
     * @param strRoot String
     */
    public void newXml(String strRoot)
    {
        myUdb = getUnitDetail();
        xml = new domio();
        xml.getNewXml(strRoot);
        // Stored under the root name rather than SetName, and SetName is unchanged, so reports
        // still carry the old set name; chengeXml with the root name selects this document again.
        myUdb.set("xml_" + strRoot, xml);
        mapXml.put(strRoot, xml );
    }

    /**
     * ロードを行う
     * @param strLoadName String
     * @throws Exception
     */
    public void load(String strLoadName) throws Exception
    {
        myUdb = getUnitDetail();
        domio newXml = new domio();
        // A false result, such as for a path that is not a regular file, leaves the current
        // document in place; parse errors propagate to the caller.
        boolean blnRet = newXml.load(strLoadName);
        if( blnRet)
        {
            // The loaded document replaces the bean entry for the current SetName.
            myUdb.set("xml_" + SetName, newXml);
            mapXml.put(SetName, xml );
            xml = newXml;
        }
    }


    /**
     * ロードを行う
     * @param strLoadName String
     * @param strRoot String
     * @throws Exception
     */
    public void load(String strLoadName,String strRoot) throws Exception
    {
        domio newXml = new domio();
        myUdb = getUnitDetail();
        boolean blnRet = newXml.load(strLoadName);
        if( blnRet)
        {
            // Stored in the bean under strRoot while SetName stays unchanged, so
            // chengeXml(strRoot) is how to return to it after switching.
            myUdb.set("xml_" + strRoot, newXml);
            mapXml.put(strRoot, xml );
            xml = newXml;
        }
    }

    /**
     * nodeを移動する
     * @param strnodeName String
     */
    public void cn(String strnodeName)
    {
        xml.cn(strnodeName);
    }

    /** 現在ノード順にエレメント名内文字列を取得する */
    public String getText()
    {
        String strText = xml.getText();
        if( getUnitDetail().getString("MyJpPath") != null)
        {
            // Example: with MyJpPath "a", SetName "s", path "/" and text "x", the command is
            // jp.a.setString('Text_s','/:x'); a null text is sent as "null".
            JpCommandRunning("jp." + getUnitDetail().getString("MyJpPath") + ".setString('Text_" + quote(SetName) + "','" + quote(mypath()) + ":" + quote(strText) + "');");
        }
        return strText;
    }

    /**
     * 指定ノード名下セクションからエレメント名内文字列を取得する
     * @param TagName String
     * @return String
     */
    public String getText(String TagName)
    {
        String strText = xml.getText(TagName);
        if( getUnitDetail().getString("MyJpPath") != null)
        {
           // Here the tag name, not the path, comes before the colon.
           JpCommandRunning("jp." + getUnitDetail().getString("MyJpPath") + ".setString('Text_" + quote(SetName) + "','" + quote(TagName) + ":" + quote(strText) + "');");
        }
        return strText;
    }

    /**
     * 次のノードに移動
     */
    public void setNext()
    {
        xml.setNext();
    }

    /**
     * 前のノードに移動
     */
    public void setPrev()
    {
        xml.setPrev();
    }

     /**
      * 現在設定ノードの子要素のタグ名を取得する
      * @return LinkedList 現在設定ノードの子要素のリスト
      */
     public LinkedList getChild()
     {
         LinkedList lstChild = xml.getChild();
         for(int i = 0; i< lstChild.size() ;i++)
         {
             // One command is sent per distinct child name, all under the same Child_ key; none is
             // sent when there are no children.
             if( getUnitDetail().getString("MyJpPath") != null)
             {
                 JpCommandRunning( "jp." +
                                   getUnitDetail().getString("MyJpPath") +
                                    ".setString('Child_" + quote(SetName) + "','" + quote(mypath()) + ":" +
                                    quote(lstChild.get(i)) + "');");
             }
         }
         return lstChild;
     }

    /**
     * 現在位置のノード数を返す
     * @return int
     */
    public int size()
    {
        int intSize = xml.size();
        if( getUnitDetail().getString("MyJpPath") != null)
        {
            // The count is an int, so it is not passed through quote.
            JpCommandRunning("jp." +
                              getUnitDetail().getString("MyJpPath") +
                              ".setString('Size_" + quote(SetName) + "','" + quote(mypath()) + ":" +
                              intSize + "');");
        }
        return intSize;
    }

    /**
     * String
     * @return String
     */
    private String mypath()
    {
        return xml.path();
    }

    /**
     * スクリプトの文字列リテラル内に埋め込む値をエスケープする
     * @param value Object
     * @return String
     */
    private static String quote(Object value)
    {
        // String.valueOf turns null into "null".
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Backslash and both quote kinds get a backslash prefix so they stay inside the
            // surrounding quoted literal: it's becomes it\'s.
            if(c == '\\' || c == '\'' || c == '"')
            {
                sb.append('\\').append(c);
            }else if(c < 0x20 || c == 0x2028 || c == 0x2029)
            {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for(int j = hex.length(); j < 4; j++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * String
     * @return String
     */
    public String path()
    {
        String strPath = xml.path();
        if( getUnitDetail().getString("MyJpPath") != null)
        {
            JpCommandRunning("jp." +
                              getUnitDetail().getString("MyJpPath") +
                              ".setString('Path_" + quote(SetName) + "',':" +
                              quote(strPath) + "');");
        }
        return strPath;
    }

    /**
     * セーブ処理を行う
     * @param strFilename String
     */
    public void save( String strFilename )
    {
        // The boolean from domio is discarded, so the caller gets no sign of a failed save.
        xml.save( strFilename);
    }

    /**
     * 新規ノードを作成する
     * @param strNodeName String
     */
    public void newNode(String strNodeName)
    {
        xml.newNode(strNodeName);
    }

    /**
    * 現在要素に対し次に続くノードを削除する。
    * @param strNode NodeName
    * @throws DOMException
    */
   public void removeChildNode( String strNode ) throws DOMException
   {
       // domio removes every descendant with this tag at any depth, and the message is logged with
       // the "D" argument.
       xml.removeChildNode(strNode);
       LogPrint.setLogPrint( "項目" + strNode + "を一列削除しました。" ,"D");
   }

   /**
    * 現在要素に対し次に続くノードを削除する。
    * @param strNode NodeName
    * @param intCount int ノード位置
    * @throws DOMException
    */
   public void removeChildNode( String strNode, int intCount ) throws DOMException
   {
       // intCount is the index among all matching descendants in document order, starting at 0.
       xml.removeChildNode(strNode,intCount);
       LogPrint.setLogPrint( "項目" + strNode + "(" + intCount + ")を一列削除しました。","D");
   }

   /**
    * 現在要素の支店に対する子要素数を取得する
    * @param strNode String
    * @return int
    */
   public int getChildNodeSize( String strNode )
   {
       int intSize = xml.getChildNodeSize( strNode);
       if( getUnitDetail().getString("MyJpPath") != null)
       {
           // The value takes the form path&tag:count, e.g. /&item:3 at the root with three
           // matches.
           JpCommandRunning("jp." +
                            getUnitDetail().getString("MyJpPath") +
                            ".setString('ChildNodeSize_" + quote(SetName) + "','" + quote(mypath()) + "&"+
                            quote(strNode) + ":"+
                            intSize + "');");
       }
       return intSize;
   }

    /**
     * Writes to the element last made by newNode if there is one, otherwise to the current
     * element, while getAttribute reads only the current element.
     */
    public void setAttribute(String strAttributeName, String strAttributeValue)
    {
        xml.createAttribute(strAttributeName,strAttributeValue);
    }

    /**
     * 属性値を取得する
     * @param strAttributeName String
     * @return String
     */
    public String getAttribute(String strAttributeName)
    {
        String strAttribute = xml.getAttribute(strAttributeName);
        if( getUnitDetail().getString("MyJpPath") != null)
        {
          // The value takes the form path&name:value, with each part escaped.
          JpCommandRunning("jp." + getUnitDetail().getString("MyJpPath") + ".setString('Attribute_"+ quote(SetName) + "','"+ quote(mypath()) + "&"+ quote(strAttributeName) +":" + quote(strAttribute) + "');");
        }
        return strAttribute;
     }

   /**
     * 現在設定ノードの文字設定を行う。上書きは言える
     * @param strText String
     */
     public void setText(String strText)
     {
         // Replaces all children of the target, including child elements, with the text.
         xml.setText(strText);
     }

     /**
      * 属性値を削除する
      * @param strAttributeName String
      */
     public void removeAttribute(String strAttributeName)
     {
         // Acts on the current element even right after newNode.
         xml.removeAttribute(strAttributeName);
     }

    public void doAction()
    {
    }


    public void  UnitInterfaceListener( String strCngDataKey)
    {
    }
}
