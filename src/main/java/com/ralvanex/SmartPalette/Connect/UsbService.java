package com.ralvanex.SmartPalette.Connect;

/**
 * The palette's USB (OTG) link. Only its palette types are used.
 */
public class UsbService {
    public enum Palette_type_value { SmartPalette, MiniPalette, MiniPaletteCH, AniPangPalette, WordBankPalette }
}
