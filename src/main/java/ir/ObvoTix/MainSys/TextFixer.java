package ir.ObvoTix.MainSys;

import android.icu.text.ArabicShaping;

/**
 * Fixes Persian text for phones whose text engine cannot shape or order it. IDSelect is the
 * chosen algorithm: 1 shaped in visual order, 2 shaped, 3 and 4 the same after ConvY's letter
 * mapping, 5 the mapping alone, 6 unchanged; -1 reads the stored 'TextShow' choice.
 * Only runs of Arabic script change, so digits, Latin text and line breaks keep their order;
 * shaped letters leave the base Arabic range, so a second pass changes nothing.
 */
public class TextFixer {

	public static int IDSelect = -1;

	private static final ArabicShaping shaper = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
			| ArabicShaping.TEXT_DIRECTION_LOGICAL);

	// Persian letters that the shaper does not know: each is shaped as an Arabic letter that joins
	// the same way, and that letter's form (isolated, final, initial, medial) is then given in the
	// Persian letter's own presentation forms.
	private static final String PERSIAN = "\u067e\u0686\u0698\u06a9\u06af\u06cc";
	private static final String STAND_IN = "\u0628\u062c\u0632\u0643\u0643\u064a";
	private static final char[] STAND_IN_FORMS = { '\ufe8f', '\ufe9d', '\ufeaf', '\ufed9', '\ufed9', '\ufef1' };
	private static final char[] PERSIAN_FORMS = { '\ufb56', '\ufb7a', '\ufb8a', '\ufb8e', '\ufb92', '\ufbfc' };

	public static String Tashih(String text) {
		if (text == null)
			return "";
		int mode = Mode();
		if (mode < 1 || mode > 5)
			return text;
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (!InRun(text.charAt(i)) || text.charAt(i) == ' ') {
				out.append(text.charAt(i++));
				continue;
			}
			// A run: Arabic-script characters other than digits, and the spaces between them.
			int end = i, j = i;
			boolean letters = false;
			while (j < text.length() && InRun(text.charAt(j))) {
				if (text.charAt(j) != ' ')
					end = j + 1;
				letters |= IsLetter(text.charAt(j));
				j++;
			}
			String run = text.substring(i, end);
			if (mode >= 3)
				run = ArabicNormalizer.ConvY(run);
			// Text without base letters was shaped already, and stays as it is.
			if (mode != 5 && letters) {
				run = Shape(run);
				if (mode == 1 || mode == 3)
					run = new StringBuilder(run).reverse().toString();
			}
			out.append(run);
			i = end;
		}
		return out.toString();
	}

	private static String Shape(String run) {
		StringBuilder in = new StringBuilder(run);
		for (int k = 0; k != in.length(); k++) {
			int p = PERSIAN.indexOf(in.charAt(k));
			if (p >= 0)
				in.setCharAt(k, STAND_IN.charAt(p));
		}
		String shaped;
		try {
			shaped = shaper.shape(in.toString());
		} catch (Exception e) {
			return run;
		}
		StringBuilder out = new StringBuilder(shaped);
		// Lam and alef become one ligature; everything else keeps its place.
		for (int k = 0, o = 0; k < run.length() && o < out.length(); k++, o++) {
			int p = PERSIAN.indexOf(run.charAt(k));
			if (p >= 0)
				out.setCharAt(o, (char) (PERSIAN_FORMS[p] + out.charAt(o) - STAND_IN_FORMS[p]));
			if (out.charAt(o) >= '\ufef5' && out.charAt(o) <= '\ufefc')
				k++;
		}
		return out.toString();
	}

	/** A base letter that shaping turns into a presentation form. */
	private static boolean IsLetter(char c) {
		return (c >= '\u0622' && c <= '\u064a' && c != '\u0640') || PERSIAN.indexOf(c) >= 0;
	}

	private static boolean InRun(char c) {
		return c == ' ' || (c >= '\u0600' && c <= '\u06ff' && !(c >= '\u0660' && c <= '\u0669')
				&& !(c >= '\u06f0' && c <= '\u06f9'));
	}

	private static int Mode() {
		if (IDSelect != -1)
			return IDSelect;
		if (StoragePaths.PathSave == null)
			return 6;
		try {
			String stored = InfoDatabase.ReadSetting("TextShow");
			IDSelect = stored == null ? 6 : Integer.parseInt(stored);
		} catch (Exception e) {
			return 6;
		}
		return IDSelect;
	}
}
