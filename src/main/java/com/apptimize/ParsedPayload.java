/*
 * Builds an immutable record of a label, a config section and a details section from a JSON
 * object. fromJson looks up each field under a key from a static string table, which the XOR
 * routine below fills when the class loads. Parsing of the two sections is passed to
 * DetailsSection and ConfigSection, and the constructor rejects a null in any of the three.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedPayload {
  public final String label;
  public final ConfigSection config;
  public final DetailsSection details;

  // Masked string table, decoded once when the class is loaded.
  private static final String[] STRINGS = {
    decode(""), decode(""), decode("")
  };

  /**
   * Flips each character with one of five masks, chosen by position modulo 5, so the sixth
   * character (i = 5) uses the same mask as the first; the result is interned.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 56;
          break;
        case 1:
          mask = 17;
          break;
        case 2:
          mask = 60;
          break;
        case 3:
          mask = 54;
          break;
        default:
          mask = 107;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  public ParsedPayload(String label, ConfigSection config, DetailsSection details) {
    this.label = label;
    this.config = config;
    this.details = details;
    // The fields are assigned before this check, but the throw still keeps a partly null instance
    // from reaching the caller.
    if (label == null || config == null || details == null) {
      throw new NullPointerException();
    }
  }

  public static ParsedPayload fromJson(JSONObject parsed) throws JSONException {
    String label = parsed.getString(STRINGS[1]);
    DetailsSection details = DetailsSection.fromJson(parsed.getJSONObject(STRINGS[0]));
    ConfigSection config = ConfigSection.fromJson(parsed.getJSONObject(STRINGS[2]), null);
    return new ParsedPayload(label, config, details);
  }
}
