package com.veltania.connect3.helper

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.veltania.connect3.R

object CheckCharacters {

    /**
     * Written only when removeCharacterOnEditText actually removes something, so it holds the last
     * cleaned text and stays null until then.
     */
    var originalInput: String? = null

    fun showDialog(context: Context, shouldShowDialog: Boolean = false, input: String) {
        if (shouldShowDialog && input != "<none>" && containsSpecialCharacters(input)) {
            val builder = AlertDialog.Builder(context)
            builder.apply {
                setTitle(context.getString(R.string.dialog_title))
                setMessage(context.getString(R.string.dialog_message))
                setPositiveButton(context.getString(R.string.dialog_positive_button)) { dialog, _ ->
                    dialog.dismiss()
                }
            }

            val dialog = builder.create()
            dialog.show()
        }
    }

    private fun containsSpecialCharacters(input: String): Boolean {
        val specialCharacters = setOf('\\', '/', ':', '*', '?', '"', '<', '>', '|')
        return input.any { it in specialCharacters }
    }

    fun removeCharacterOnEditText(inputText: String? = null, editText: EditText? = null): Boolean {
        if ( inputText != null && inputText != "<none>" ) {
            // The !! cannot fail here because the null check is just above.
            val removedString = removeSpecialCharacters(inputText!!)
            if (inputText != removedString) {
                editText?.setText( removedString )
                originalInput = removedString
                // setText moves the cursor back to the start, so it is put at the end again; "a/b"
                // becomes "ab" with the cursor at 2.
                editText?.setSelection(removedString.length)
                return true
            }
        }
        return false
    }

    /**
     * Throws if no call to removeCharacterOnEditText has removed anything yet.
     */
    fun originalInputValue(): String = originalInput!!

    fun removeSpecialCharacters(input: String): String {
        // This character class matches the same nine characters as the set in
        // containsSpecialCharacters.
        val regex = Regex("[\\\\/:*?\"<>|]")
        return input.replace(regex, "")
    }

    fun makeFirstCharUpper(input: String): String {
        // "abc" gives "Abc". An empty string throws NoSuchElementException from first(), and so
        // does checkFirstCharUpper.
        return input.first().toString().uppercase() + input.substring(1)
    }

    fun checkFirstCharUpper(input: String): Boolean {
        return input.first().isUpperCase()
    }
}
