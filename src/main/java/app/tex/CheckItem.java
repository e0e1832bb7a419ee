package app.tex;

import java.io.Serializable;

// This class is a simple wrapper around Checkbox status and Text
public class CheckItem implements Serializable {
   public CheckItem(String text, boolean checked) {
      this.text = text;
      this.checked = checked;
   }

   public String getText() {
      return text;
   }
   public boolean isChecked() {
      return checked;
   }
   public void setChecked(boolean b) {
      checked = b;
   }

   private String text;
   private boolean checked;
}
