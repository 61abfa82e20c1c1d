/*
 * Pairs a retrieved typeface, possibly null, with an integer result code.
 */
package fonts

import android.graphics.Typeface

class TypefaceResult(val typeface: Typeface?, val result: Int)
