/*
 * Supplies a list with one row per help entry, each showing a question and its answer from a
 * two-column string array. The row count comes from itemCount, not from the array length, so
 * qaPairs needs at least itemCount rows or getView fails with an index error. Every position is
 * its own view type, so a recycled row only ever returns to the position that built it. The
 * ViewHolder tag saves the two findViewById lookups when a row is reused.
 */
package app.emf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaroNix.onlineEMFFinder.R;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {  
  
    /**
     * Placeholder objects that only fix getCount; getItem hands them back.
     */
    public ArrayList<HelpItem> items;  
   public int rowCount;  
    /**
     * Replaced in the constructor; this initial array is sized from rowCount, which is still zero
     * here.
     */
    public String[][] qaPairs = new String[rowCount][2];  
  
   public HelpAdapter(Context context, String[][] questionAnswerPairs, int itemCount) {  
      items = new ArrayList<HelpItem>(itemCount);  
      for (int i = 0; i < itemCount; i++) {  
          items.add(new HelpItem(i));  
      }     
      // Keeps the caller's array itself, so later edits to it show on the next getView.
      qaPairs = questionAnswerPairs;  
   }  
  
    @Override  
  public int getCount() {  
        return items.size();  
   }  
  
   @Override  
   public Object getItem(int position) {  
         return items.get(position);  
   }  
  
   @Override  
   public long getItemId(int position) {  
        return position;  
   }  
  
    @Override  
   public View getView(int position, View convertView, ViewGroup parent) {  
   ViewHolder holder;  
    if (convertView == null) {  
          LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
          convertView = inflater.inflate(R.layout.dhanvine_help_item, parent, false);  
          holder = new ViewHolder();  
            holder.questionView = (TextView) convertView.findViewById(R.id.question);  
           holder.answerView = (TextView) convertView.findViewById(R.id.answer);  
            convertView.setTag(holder);  
      } else {  
           holder = (ViewHolder) convertView.getTag();  
       }  
  
       // Column 0 holds the question, column 1 the answer.
       holder.questionView.setText(qaPairs[position][0]);  
       holder.answerView.setText(qaPairs[position][1]); 
       convertView.setClickable(true);
       convertView.setFocusable(true);
       convertView.setBackgroundResource(android.R.drawable.menuitem_background);
   return convertView;  
   }  
  
   @Override  
   public int getViewTypeCount() {  
       // Together with getItemViewType returning the position, this gives each row a separate
       // type, e.g. 5 items give 5 types.
       return getCount();  
   }  
  
   @Override  
  public int getItemViewType(int position) {  
       return position;  
   }  
  
   public static class ViewHolder {  
      public TextView answerView;  
       public TextView questionView;  
   }  
}
