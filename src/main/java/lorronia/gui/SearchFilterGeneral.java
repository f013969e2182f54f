package lorronia.gui;

import javax.swing.RowFilter;

/**
 * Includes a row when include is true for one of the given columns.
 */
public abstract class SearchFilterGeneral extends RowFilter<Object, Object> {
  private final int[] columns;

  /**
   * 
   * @param columns - 0-based
   */
  public SearchFilterGeneral(int... columns) {
    this.columns = columns;
  }

  @Override
  public boolean include(RowFilter.Entry<? extends Object, ? extends Object> value) {
    for (int column : columns) {
      if (include(value, column)) {
        return true;
      }
    }
    return false;
  }

  protected abstract boolean include(RowFilter.Entry<? extends Object, ? extends Object> value, int index);
}
