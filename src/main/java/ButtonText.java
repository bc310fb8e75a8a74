/*
 * Creates a small plain system font and its pixel height, four integer settings, and static tables
 * of label character arrays that are built once when the class loads.
 */
import javax.microedition.lcdui.Font;

public final class ButtonText implements Runnable {
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Field initializers run in declaration order, so font is already set when its height is read
    * here.
    */
   private int lineHeight = this.font.getHeight();
   private int normalColor = 14483456;
   private int textColor = 16777215;
   private int focusColor = 16720384;
   private int focusTextColor = 16777215;
   public static final char[][] labelOk = new char[1][];
   private static char[][] labelCancel;
   private static char[][] smsLabels;
   private static char[][] menuLabels;
   private static char[][] returnLabels;
   private volatile boolean stopped = false;

   static {
      labelOk[0] = "\u786e   \u5b9a".toCharArray();
      labelCancel = new char[1][];
      labelCancel[0] = "\u53d6   \u6d88".toCharArray();
      smsLabels = new char[2][];
      smsLabels[0] = "\u53d1\u9001\u77ed\u4fe1".toCharArray();
      smsLabels[1] = "\u8fd4\u56de\u6e38\u620f".toCharArray();
      // menuLabels and returnLabels share rows with the other tables rather than copying them.
      // menuLabels holds the very arrays in labelOk[0] and labelCancel[0], and returnLabels holds
      // both smsLabels rows plus labelCancel[0], so editing one row changes it in every table that
      // holds it.
      menuLabels = new char[2][];
      menuLabels[0] = labelOk[0];
      menuLabels[1] = labelCancel[0];
      returnLabels = new char[3][];
      returnLabels[0] = smsLabels[0];
      returnLabels[1] = smsLabels[1];
      returnLabels[2] = labelCancel[0];
   }

   public final void run() {
   }
}
