package lorronia.gui;

import javax.swing.RowFilter;

public class SearchFilterText extends SearchFilterGeneral {
  private String findText = null;
  private boolean caseSensitive = false; 
  
  /**
   * 
   * @param columns - 0-based
   */
  public SearchFilterText(String findText, boolean caseSensitive, int...columns) {
    super(columns);
    this.findText = findText;
    this.caseSensitive = caseSensitive;
  }
  
  /**
   * Include only the rows in the range in which one of the columns contains text of a given field.
   */
  protected boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index) {
    String text = value.getStringValue(index);
    if (caseSensitive) {
      return (text.contains(findText));
    } else {
      return (text.toUpperCase().contains(findText.toUpperCase()));
    }
  }
}
