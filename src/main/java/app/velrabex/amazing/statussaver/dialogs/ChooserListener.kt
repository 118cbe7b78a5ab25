/*
 * Callback receiving the 1-based number of the option tapped in ImageChooserDialog.
 */
package app.velrabex.amazing.statussaver.dialogs

interface ChooserListener {
    fun onOptionSelected(option: Int)
}
