/*
 * Used by InputDialog: a null or empty validate result accepts, the empty hint is spoken with the
 * title, and a positive max length enables remaining-count speech.
 */
package app.dialog;

public abstract interface InputValidator {
	public abstract String validate(String value);
	public abstract String getEmptyHint();
	public abstract int getMaxLength();
	public abstract boolean isMultiLine();
}
