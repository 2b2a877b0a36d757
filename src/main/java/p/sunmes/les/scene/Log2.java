/*
 * Joins its arguments with no separator, where a null array gives empty text. It formats the
 * joined text through ConfigParser and prints it to standard output with one shared Printer.
 */
package p.sunmes.les.scene;

import app.core.util.ConfigParser;

public final class Log2 {
	
  private static Printer logger = new Printer();
  
  public static void log(Object... args) {
    logger.print(args);
  }
  
  public static class Printer {
    public void print(Object... args) {
      StringBuilder sb = new StringBuilder();
      if (args != null) {
        for (Object object : args) {
          sb.append(object);
        }
      }
      System.out.println(ConfigParser.format("%s", new Object[] {
        sb.toString() }));
    }

    Printer() {
    }
  }
  
}
