/*
 * Declares no members; AppCompatActivity runs unchanged and no content view is set.
 */
package com.belrario.uchannelpremium.slider;

import androidx.appcompat.app.AppCompatActivity;

public class BuyCoinsActivity extends AppCompatActivity {
}
