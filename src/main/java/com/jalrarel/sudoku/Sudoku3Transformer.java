/*
 * Converts a Sudoku3 to text, CSV or JSON strings, and reads one back from JSON. All three outputs
 * go through print, which walks a fixed 9x9 grid. Every caller passes printNoValue true with
 * noValue -1, so each cell's value is written as it is.
 */
package com.jalrarel.sudoku;

import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains methods for transforming Sudoku3 class to text, csv and JSON, and
 * inversely.
 *
 */
public class Sudoku3Transformer {

	public static String printAsText(Sudoku3 sudoku) {
		return print(sudoku, "| ", " ", true, "|\r\n", -1, true);
	}

	public static String printAsCSV(Sudoku3 sudoku) {
		return print(sudoku, "", ",", false, "", -1, true);
	}

	public static String printAsJSON(Sudoku3 sudoku) {
		// CSV and JSON pass lastAfter false and an empty eol, so the 81 values form one comma list
		// with no trailing comma, which becomes the JSON array body.
		return "{ \"sudoku\" : [ " + print(sudoku, "", ",", false, "", -1, true) + "] }";
	}

	public static Sudoku3 getFromJSON(String jsonText) throws JSONException {
		Sudoku3 sudoku = new Sudoku3();
		JSONObject jsonObject = new JSONObject(jsonText);
		JSONArray sValues = jsonObject.getJSONArray("sudoku");
		int indexMax = sValues.length();
		for (int i = 0; i < indexMax; i++)
			sudoku.setValue(Sudoku3.LINES[i], Sudoku3.COLUMNS[i], (byte) sValues.getInt(i));
		return sudoku;
	}

	public static String print(Sudoku3 sudoku, String before, String after, boolean lastAfter, String eol, int noValue,
			boolean printNoValue) {
		StringWriter sw = new StringWriter();
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++)
				sw.append(before
						+ (sudoku.getValue(i, j) != noValue ? sudoku.getValue(i, j)
								: (printNoValue ? noValue : ""))
						+ (((i == 8) && (j == 8)) ? (lastAfter ? after : "") : after));
			sw.append(eol);
		}
		sw.flush();
		return sw.toString();
	}
}
