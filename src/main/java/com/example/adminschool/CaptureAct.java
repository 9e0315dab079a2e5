/*
 * Barcode capture screen, taking all its scanning behavior from the journeyapps CaptureActivity.
 */
package com.example.adminschool;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureAct extends CaptureActivity {
}
