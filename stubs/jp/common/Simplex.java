package jp.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Stand-in for the unit host: the start of a unit. It creates the unit named after the last part
 * of the boot class's package and runs script lines "jp.<that part>.<method>(<args>);" from
 * standard input. An argument is a single-quoted string or a whole number.
 */
public class Simplex
{

    public Simplex()
    {
    }

    /**
     * ユニットを起動し、標準入力のスクリプト行を最後まで実行する
     * @param boot Simplex 起動クラス
     */
    public static void main(Simplex boot)
    {
        try
        {
            String strPackage = boot.getClass().getPackage().getName();
            String strJpPath = strPackage.substring(strPackage.lastIndexOf('.') + 1);
            UnitBaseCtrl unit = (UnitBaseCtrl) Class.forName(strPackage + "." + strJpPath)
                                .getDeclaredConstructor().newInstance();
            unit.getUnitDetail().setString("MyJpPath", strJpPath);
            System.out.println(unit.getUnitDetail().getString("UnitName") + " " +
                               unit.getUnitDetail().getString("version"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String strLine;
            while((strLine = reader.readLine()) != null)
            {
                strLine = strLine.trim();
                if(strLine.isEmpty())
                {
                    continue;
                }
                try
                {
                    run(unit, "jp." + strJpPath + ".", strLine);
                }
                catch(InvocationTargetException e)
                {
                    System.err.println(strLine + ": " + e.getCause());
                }
                catch(Exception e)
                {
                    System.err.println(strLine + ": " + e);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 1行を実行し、戻り値があれば出力する
     */
    private static void run(UnitBaseCtrl unit, String strPrefix, String strLine) throws Exception
    {
        int intOpen = strLine.indexOf('(');
        if(!strLine.startsWith(strPrefix) || intOpen < 0 || !strLine.endsWith(");"))
        {
            throw new IllegalArgumentException("not a line for " + strPrefix);
        }
        String strMethod = strLine.substring(strPrefix.length(), intOpen);
        Object[] args = parseArgs(strLine.substring(intOpen + 1, strLine.length() - 2));
        for(Method method : unit.getClass().getMethods())
        {
            if(method.getName().equals(strMethod) && method.getParameterCount() == args.length)
            {
                Object ret = method.invoke(unit, args);
                if(method.getReturnType() != void.class)
                {
                    System.out.println(ret);
                }
                return;
            }
        }
        throw new NoSuchMethodException(strMethod + " with " + args.length + " arguments");
    }

    /**
     * 引数を読む: 'で囲んだ文字列（\\ \' \" \\uXXXX）または整数
     */
    private static Object[] parseArgs(String strArgs)
    {
        LinkedList lstArgs = new LinkedList();
        int i = 0;
        while(i < strArgs.length())
        {
            char c = strArgs.charAt(i);
            if(c == ' ' || c == ',')
            {
                i++;
            }else if(c == '\'')
            {
                StringBuilder sb = new StringBuilder();
                for(i++; strArgs.charAt(i) != '\''; i++)
                {
                    c = strArgs.charAt(i);
                    if(c == '\\')
                    {
                        c = strArgs.charAt(++i);
                        if(c == 'u')
                        {
                            c = (char) Integer.parseInt(strArgs.substring(i + 1, i + 5), 16);
                            i += 4;
                        }
                    }
                    sb.append(c);
                }
                lstArgs.add(sb.toString());
                i++;
            }else
            {
                int intEnd = i;
                while(intEnd < strArgs.length() && strArgs.charAt(intEnd) != ',' && strArgs.charAt(intEnd) != ' ')
                {
                    intEnd++;
                }
                lstArgs.add(Integer.valueOf(strArgs.substring(i, intEnd)));
                i = intEnd;
            }
        }
        return lstArgs.toArray();
    }
}
