/*
 * Receives notice when filter choices are applied and saved, or dismissed without saving.
 */
package unnamed;

public interface FilterListener {
   void onApply();

   void onDismiss();
}
