/*
 * Wraps one DOM document with a cursor for reading and editing XML files. load or getNewXml set
 * the document and put the cursor (nowElement) at the root. cn then walks a slash-separated path,
 * keeping three things: the path string, the list of same-named siblings under the current parent,
 * and the index intNode into that list. setNext and setPrev step through those siblings, while
 * setPosition and getPosition remember the index per parent and path in mapNodePosition, so
 * returning to a path restores it. newNode, createChildElement, createAttribute and setText edit
 * the tree, and save writes it to a file.
 */
package jp.dralefen.kagura.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class domio
{

    /**
     * ルート要素
     */
    private Element rootElement;

    /**
     * 現在要素
     */
    private Element nowElement;

    /** 現在要素を子要素としてもつノードのリスト */
    private LinkedList lstNowNodeList = new LinkedList();

    /**
     * Document
     */
    private Document document;

    //作成要素保持用のエレメント
    private Element createElement = null;

    /**
     * パス文字列
     * ex. /root/child
     */
    private String path = "//";

    /** パスごとの現在ノードを保持するためのHashMap */
    HashMap mapNodePosition = new HashMap();

    /** 現在ノード */
    int intNode = 0;

    /**
     * Leaves every field at its default, with path "//" and nowElement null, so load or getNewXml
     * must run before any method that reads nowElement or document.
     */
    public domio()
    {
    }

    /**
     * カレントディレクトリ
     * @param strFileName String
     */
    public void cn(String strFileName)
    {
        // The whole argument "//" is a shortcut back to the root; it returns before createElement
        // is cleared and before any position is stored.
        if("//".equals(strFileName))
        {
            moveRoot();
            return;
        }
        // Segments are handled left to right: "/a/b" splits into "", "a", "b", so a leading slash
        // first moves to the root; an empty middle segment, as in "a//b", also jumps back to the
        // root.
        String[] strArry = strFileName.split("/");
        // Clears the creation target so later createAttribute, createChildElement and setText act
        // on nowElement again.
        createElement = null;
        for(int i = 0; i < strArry.length; i++)
        {
            if("..".equals(strArry[i]))
            {
                // Drops the last path segment, e.g. "/x/y" becomes "/x", before setParentNode, so
                // the index it looks up is the one stored for the parent's path.
                path = path.substring(0,path.lastIndexOf("/"));
                setParentNode();
            }else if("".equals(strArry[i]))
            {
                moveRoot();
            }else
            {
                String strTagName = strArry[i];
                // A segment with no matching element child is skipped, leaving path, cursor and
                // sibling list unchanged.
                Node thisNode = getChild(strTagName);
                if(thisNode != null)
                 {
                    path += "/" + strTagName;
                    // Collects every child with this tag so setNext and setPrev can step among
                    // them; nowElement becomes the first of them.
                    lstNowNodeList = getChildList(strTagName);
                    //子要素リストを格納
                    nowElement = (Element) thisNode;
                    // Restores the index last stored for this parent and path, or 0 if none was
                    // stored.
                    intNode = getPosition();
                }
            }
        }
        // Records intNode for the final location so a later getPosition on the same parent and
        // path returns it.
        setPosition();
    }

    /**
     * 現在要素図直下のnodeを戻す
     * @param strNode String
     * @return Node
     */
    public Node getChild(String strNode)
    {
        NodeList childNodes = nowElement.getChildNodes();
        Node targetNode = null;
        Node thisNode = null;
        for(int i = 0;i < childNodes.getLength();i++)
        {
            targetNode = childNodes.item(i);

            switch(targetNode.getNodeType())
            {
                // 通常の要素の場合
                case Node.ELEMENT_NODE:
                // Only direct element children are examined, since text and comment nodes fall
                // through the switch; the null test keeps the first match when several children
                // share the name, and null is returned when none do.
                if(strNode.equals(targetNode.getNodeName()) && thisNode == null)
                {
                    thisNode = targetNode;
                }
                break;

            }
        }
        return thisNode;
    }

    /**
     * 現在要素図直下のnodeを戻す
     * @param strNode name
     * @return LinkedList
     */
    public LinkedList getChildList(String strNode)
    {
        // Same as the two-argument form with nowElement as the parent.
        return getChildList(strNode,nowElement);
    }

    /**
     * 現在要素直下の設定エレメント名のnodeを戻す
     * @param strNode String 対象要素
     * @param parentNode Node 現在設定ノード
     * @return LinkedList
     */
    public LinkedList getChildList(String strNode,Node parentNode)
    {

        NodeList childNodes = parentNode.getChildNodes();
        LinkedList lstChildNode = new LinkedList();
        Node targetNode = null;
        for(int i = 0;i < childNodes.getLength();i++)
        {
            targetNode = childNodes.item(i);

            switch(targetNode.getNodeType())
            {
                // 通常の要素の場合
                case Node.ELEMENT_NODE:
                // Exact tag-name matches among direct element children are added in document
                // order; the result is an empty list, not null, when there are none.
                if(strNode.equals(targetNode.getNodeName()))
                {
                    lstChildNode.add(targetNode);
                }
                break;

            }
        }
        return lstChildNode;

    }

    /**
     * 現在要素のポジションを返す
     * @return int
     */
    public int getPosition()
    {
        int intRet = 0;
        String strParentElement = "";
        // At the root path "/" or with no cursor, the parent label stays empty, so the lookup key
        // is the path alone.
        if(!"/".equals(path) && nowElement instanceof Element)
        {
            // The label is the string setPosition stored for this parent element; if no position
            // was ever stored under this parent, the label stays empty.
            Element ParentElement = (Element) nowElement.getParentNode();

            // A detached element has no parent, so it stands in as its own label holder.
            if(ParentElement == null)
            {
                ParentElement = nowElement;
            }
            if(mapNodePosition.get(ParentElement) != null)
            {
                strParentElement = (String) mapNodePosition.get(ParentElement);
            }
        }
        try
        {

            // The key is label plus path, the same form setPosition writes, so each parent
            // instance keeps its own index for the same path.
            if(mapNodePosition.get(strParentElement + path) != null)
            {
                intRet = ( (Integer) mapNodePosition.get(strParentElement + path))
                         .intValue();
            }
            else
            {
                intRet = 0;
            }
        }
        catch(Exception e)
        {
            // Any failure in the lookup or cast yields 0, the first sibling.
            intRet = 0;
        }

        return intRet;
    }

    /**
     * 現在のポジションを保持する
     */
    public void setPosition()
    {
        String strParentElement = "";
        if(!"/".equals(path) && nowElement instanceof Element)
        {

            Element ParentElement = (Element) nowElement.getParentNode();

            if(ParentElement == null)
            {
                ParentElement = nowElement;
            }

            // The label joins "ParentElement:", the element's string form and its hash code, and
            // is stored under the element itself so getPosition can find it again.
            strParentElement = "ParentElement:" + ParentElement.toString() +
                               ParentElement.hashCode();
            mapNodePosition.put(ParentElement, strParentElement);

        }

        // Overwrites any earlier index for the same key; at the root the key is the path alone.
        mapNodePosition.put(strParentElement + path, new Integer(intNode));

    }

    /**
     * パスを返す
     * @return String
     */
    public String path()
    {
        return path;
    }

    /**
     * 現在要素直下の設定エレメント名のnodeを戻す
     * @return LinkedList 現在設定ノードの子要素のリスト
     */
    public LinkedList getChild()
    {
        NodeList childNodes = nowElement.getChildNodes();
        HashMap mapElement = new HashMap();
        LinkedList lstElement = new LinkedList();
        for(int i = 0;i < childNodes.getLength();i++)
        {
            Node targetNode = childNodes.item(i);
            switch(targetNode.getNodeType())
            {
                // 通常の要素の場合
                case Node.ELEMENT_NODE:
                //要素がまだリストされていない場合のみ返す
                if(mapElement.get(targetNode.getNodeName()) == null)
                {
                    // The map records names already added, so each distinct tag name appears once
                    // in first-appearance order: children a, b, a give [a, b].
                    lstElement.add(targetNode.getNodeName());
                }
                mapElement.put(targetNode.getNodeName(),
                               targetNode.getNodeName());
                break;
            }
        }
        return lstElement;
    }

    /**
     * 現在要素に対し次に続くノードを削除する。
     * @param strNode NodeName
     * @throws DOMException
     */
    public void removeChildNode(String strNode) throws DOMException
    {
        // getElementsByTagName matches descendants at any depth, so each match is removed from
        // its own parent.
        NodeList ChildNodesList = nowElement.getElementsByTagName(strNode);
        if(ChildNodesList == null)
        {
            return;
        }
        // Takes the first match in document order and removes it from whatever parent holds it;
        // removing an element also removes any matches nested inside it.
        Node targetNode = ChildNodesList.item(0);
        if(targetNode != null)
        {
            targetNode.getParentNode().removeChild(targetNode);
        }
        // The list is live, so its length now counts the matches still left; each recursive call
        // removes one more until none remain, so every descendant with this tag is removed.
        int intMax = ChildNodesList.getLength();
        if(intMax > 0)
        {
            removeChildNode(strNode);
        }
    }

    /**
     * 現在要素に対し次に続く指定ノードを削除する。
     * @param strNode NodeName
     * @param i int ノード位置
     * @throws DOMException
     */
    public void removeChildNode(String strNode, int i) throws DOMException
    {
        NodeList ChildNodesList = nowElement.getElementsByTagName(strNode);
        if(ChildNodesList == null)
        {
            return;
        }
        // i counts matches at any depth in document order, starting at 0; an index past the end
        // gives null from item and nothing is removed.
        Node targetNode = ChildNodesList.item(i);
        if(targetNode != null)
        {
            targetNode.getParentNode().removeChild(targetNode);
        }
    }

    /**
     * 現在要素の支店に対する子要素数を取得する
     * @param strNode String
     * @return int
     */
    public int getChildNodeSize(String strNode)
    {
        // Counts descendants at every depth, not only direct children, so nested elements with the
        // same tag are included.
        NodeList ChildNodesList = nowElement.getElementsByTagName(strNode);
        return ChildNodesList.getLength();
    }

    /**
     * 現在位置をrootに戻す
     */
    public void moveRoot()
    {
        nowElement = rootElement;
        path = "/";
        // Path "/" makes getPosition use the path alone as key, so the index restored is the one
        // stored last at the root; the sibling list is left as it was.
        intNode = getPosition();
    }

    /**
     * 次位置へ移動
     */
    public void setNext()
    {
        // Stops at the last sibling instead of wrapping, and stays put with no siblings.
        if(lstNowNodeList.isEmpty()) return;
        // Example: with three siblings and intNode 2, the index stays 2 and nowElement is set to
        // that same sibling again.
        if(intNode + 1 < size())
        {
            intNode++;
        }
        // Pulls intNode back inside the list when a restored index is larger than it, e.g. 5 with
        // three siblings becomes 2.
        if(lstNowNodeList.size() - 1 < intNode)
        {
            intNode = lstNowNodeList.size() - 1;
        }
        nowElement = (Element) lstNowNodeList.get(intNode);

        // Stores the new index so returning to this path later restores it.
        setPosition();
    }

    /**
     * 前位置へ移動
     */
    public void setPrev()
    {
        // Stops at the first sibling instead of wrapping, and stays put with no siblings.
        if(lstNowNodeList.isEmpty()) return;
        if(intNode > 0)
        {
            intNode--;
        }
        nowElement = (Element) lstNowNodeList.get(intNode);
        // Stores the new index so returning to this path later restores it.
        setPosition();
    }

    /**
     * エレメント名から文字を取り出す
     * 現在のnowElement
     * @return String
     */
    public String getText()
    {
        if(nowElement == null) return null;
        if(nowElement.getFirstChild() == null) return null;
        // Only the first child is read: for <a>x</a> this is "x", but if the first child is an
        // element its DOM node value is null, and text after a leading comment is not reached.
        return nowElement.getFirstChild().getNodeValue();
    }

    /**
     * 次ノード下のエレメント名から文字を取り出す
     * @param TagName String
     * @return String
     */
    public String getText(String TagName)
    {
        // Reads from the sibling at intNode, not from nowElement, and takes the first match at any
        // depth. With no sibling there, as at the root right after load, the result is null.
        if(lstNowNodeList.size() < intNode + 1) return null;
        Element element = (Element) lstNowNodeList.get(intNode);
        if(element == null) return null;
        NodeList tagList = element.getElementsByTagName(TagName);
        if(tagList == null) return null;
        Element tagElement = (Element) tagList.item(0);
        if(tagElement == null) return null;
        String strText = null;
        // An empty tag such as <b/> has no children and yields null.
        if(tagElement.hasChildNodes())
        {
            // Only the first child's value is returned, so text split by a comment or child
            // element comes back as its first part.
            strText = tagElement.getFirstChild().getNodeValue();
        }

        return strText;
    }

    /**
     * 指定ノード下のエレメント名から文字を取り出す
     * @param TagName String
     * @param i int
     * @return String
     */
    public String getText(String TagName, int i)
    {
        //ノードサイズチェックエラー回避のため同サイズのじょうたいの場合
        if(lstNowNodeList.size() < i + 1) return null;
        // i selects the sibling directly, independent of intNode; the tag is then searched at any
        // depth below it and the first match is read.
        Element element = (Element) lstNowNodeList.get(i);
        if(element == null) return null;

        NodeList tagList = element.getElementsByTagName(TagName);
        if(tagList == null) return null;
        Element tagElement = (Element) tagList.item(0);
        if(tagElement == null) return null;
        String strText = null;
        if(tagElement.hasChildNodes())
        {
            strText = tagElement.getFirstChild().getNodeValue();
        }
        return strText;
    }

    /**
     * NodePositon と AttributeNameから Attributeを取り出す。
     * @param i int
     * @param AttributeName String
     * @return String
     */
    public String getAttribute(int i, String AttributeName)
    {
        // i indexes the sibling list; an index outside it makes LinkedList.get throw
        // IndexOutOfBoundsException.
        Element element = (Element) lstNowNodeList.get(i);
        return element.getAttribute(AttributeName);
    }

    /**
     * 現在設定ノードのAttribute取得を行う
     * @param strAttributeName String
     * @return String
     */
    public String getAttribute(String strAttributeName)
    {
       // Always reads nowElement, even while a creation target from newNode is set.
       return nowElement.getAttribute(strAttributeName);
    }

    /**
     * XMLファイルからロードを行う。
     * @param strFileName String
     * @throws Exception
     * @return boolean 処理結果
     */
    public boolean load(String strFileName) throws Exception
    {
        boolean blnRet = false;

        File fleXml = new File(strFileName);
        // A missing path or a directory returns false without parsing.
        if(!fleXml.isFile())
        {
            return blnRet;
        }
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        // 外部エンティティは読み込まない
        dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = dbfactory.newDocumentBuilder();

        // Malformed XML or a read failure surfaces as an exception from parse rather than a false
        // result.
        document = builder.parse(fleXml);
        if(document == null) return blnRet;

        Element myElement = document.getDocumentElement();
        if(myElement == null) return blnRet;
        rootElement = myElement;
        // The cursor moves to the new root; the sibling list, intNode and stored positions are
        // kept as they were.
        nowElement = rootElement;
        path = "/";
        blnRet = true;
        return blnRet;
    }

    /**
     * 親要素からのフルパスでのノード移動を行う。
     */
    public void setParentNode()
    {
        // Moves the cursor up one level; the cast expects the parent to be an element.
        nowElement = (Element) nowElement.getParentNode();
        Node parentNode = nowElement.getParentNode();
        // Rebuilds the sibling list as the grandparent's children sharing the parent's tag name,
        // so setNext and setPrev then step among the parent and its same-named siblings.
        lstNowNodeList = getChildList(nowElement.getNodeName(), parentNode);
        // cn trims path before calling this, so the index is looked up for the parent's path.
        intNode = getPosition();
    }

    /**
     * 現在位置のノード数を返す
     * @return 数字
     */
    public int size()
    {
        // 0 until cn has reached a child, since the sibling list starts empty.
        return lstNowNodeList.size();
    }

    /**
     * XMLファイルを新規作成する
     * @param strRoot 新規作成するXMLファイルのルート名
     * @return 結果
     */
    public boolean getNewXml(String strRoot)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.
                                             newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            DOMImplementation domImpl = builder.getDOMImplementation();

            // Uses an empty namespace URI and no doctype; an invalid root name makes
            // createDocument throw, which the catch turns into false.
            document = domImpl.createDocument("", strRoot, null);

            rootElement = document.getDocumentElement();
            nowElement = rootElement;
            // On success the cursor is at the new root, ready for newNode.
            path = "/";
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 現在設定ノードに対して子要素を作成する。
     * @param strText String
     */
    public void newNode(String strText)
    {

        // Each call replaces the creation target, so two calls add two siblings under nowElement
        // and later edits go to the second; an invalid tag name throws DOMException to the caller.
        createElement = document.createElement(strText);
        //タグ名を設定,<LINE></LINE>を作成
        // The new element becomes the target for createChildElement, createAttribute and setText
        // until the next cn. nowElement itself does not move.
        nowElement.appendChild(createElement);

    }

   /**
    * 作成要素（なければ現在設定ノード）に子要素を作成する
    * @param strText String 子要素のタグ名
    */
    public void createChildElement( String strText)
    {
        // The new child is not kept, so later createAttribute or setText calls still target
        // createElement or nowElement, not this child.
        if( createElement != null)
        {
            Element NodeText = document.createElement(strText);  //通常のタグ生成時と同じくエレメントを生成
            createElement.appendChild(NodeText);             //作成要素に対して子要素をぶら下げる
        }else
        {
            Element NodeText = document.createElement(strText);  //通常のタグ生成時と同じくエレメントを生成
            nowElement.appendChild(NodeText);             //現在設定ノードに対して子要素をぶら下げる
        }

    }

    /**
     * 現在設定ノードに対する属性の作成を行う
     * @param strAttributeName String
     * @param strText String
     */
    public void createAttribute(String strAttributeName, String strText)
    {
        // setAttribute replaces the value when the attribute already exists.
        if( createElement != null )
        {
            createElement.setAttribute(strAttributeName, strText);
        }else
        {
            nowElement.setAttribute(strAttributeName, strText);
        }
    }

    /**
     * 現在設定ノードに対する属性の削除を行う
     * @param strAttributeName String
     */
    public void removeAttribute(String strAttributeName)
    {
        // Unlike createAttribute, this always acts on nowElement and ignores the creation target.
        nowElement.removeAttribute(strAttributeName);
    }

    /**
     * 現在設定ノードの文字設定を行う。上書きは言える
     * @param strText String
     */
     public void setText(String strText)
     {
         // setTextContent replaces all existing children of the target, including child elements,
         // with one text node; null just removes them.
         if(createElement != null)
         {
             createElement.setTextContent(strText);
         }else
         {
             nowElement.setTextContent(strText);
         }
     }

    /**
    * XMLデータの保存を行う
    * @param strXmlFileName 保存ファイル名
    * @return 処理結果
    */
   public boolean save(String strXmlFileName)
   {
       try
       {
           TransformerFactory transFactory = TransformerFactory.newInstance();
           // A Transformer made without a stylesheet copies the DOM to the output unchanged.
           Transformer transformer = transFactory.newTransformer();

           DOMSource source = new DOMSource(document);
           File newXML = new File(strXmlFileName);
           // Opening the stream truncates the file before the transform runs, so a transform
           // failure can leave it empty or partial; try-with-resources closes it on every path.
           try(FileOutputStream os = new FileOutputStream(newXML))
           {
               StreamResult result = new StreamResult(os);
               transformer.transform(source, result);
           }

       }
       catch(Exception e)
       {
           // Any exception is printed and reported as false.
           e.printStackTrace();
           return false;
       }
       return true;
   }

}
