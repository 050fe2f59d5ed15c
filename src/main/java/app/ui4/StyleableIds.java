/*
 * Holds constant int arrays of attribute ids, one array per styleable use. Only
 * checkableOutlineIcon comes from the generated R.styleable; the rest list their ids inline. Each
 * inline array is in ascending order with no repeated value. An index into an array names the id
 * at that position, so inserting, removing or reordering an entry shifts every later index.
 */
package app.ui4;

import br.com.telbetix.kuro_reader_pro.open.R;

// Attribute id arrays of styleable resources.
public abstract class StyleableIds {
   public static final int[] baseAttrs = new int[]{16842754, 16842766, 16842965, 16842996, 16842997, 16843014, 16843087, 16843237, 2130969290, 2130969804, 2130970017};
   public static final int[] buttonAttrs = new int[]{2130968719};
   /**
    * CheckableOutlineIcon's attributes (res/values/attrs_checkable_outline_icon.xml), indexed 0 padding, 1 width,
    * 2 height, 3 checked, 4 text, 5 icon.
    */
   public static final int[] checkableOutlineIcon = R.styleable.CheckableOutlineIcon;
   public static final int[] checkAttrs = new int[]{16842965, 16842996, 16842997, 16843014, 16843087, 2130969255};
   public static final int[] chipAttrs = new int[]{2130969528, 2130969611, 2130969724, 2130969757};
   public static final int[] compoundAttrs = new int[]{16842784, 16843014, 16843087, 2130969558, 2130969687, 2130969810, 2130969817};
   public static final int[] dialogAttrs = new int[]{16842766, 16842996, 16842997, 16843014, 2130968582, 2130968651, 2130969002, 2130969259, 2130969279, 2130969804, 2130969943, 2130970081};
   public static final int[] drawerAttrs = new int[]{16842901, 16842904, 16843093, 16843097, 16843780, 16843782, 16843980, 2130968661, 2130969638, 2130969881};
   public static final int[] extraAttrs = new int[]{16842948};
   public static final int[] fabAttrs = new int[]{2130969700};
   public static final int[] fontAttrs = new int[]{2130968924, 2130968925};
   /**
    * The second id here is the first id of both progress arrays.
    */
   public static final int[] gridAttrs = new int[]{2130968655, 2130969730};
   public static final int[] imageAttrs = new int[]{16843017, 16843264, 2130969219};
   public static final int[] linkAttrs = new int[]{16842754, 16843087, 2130969262, 2130969804, 2130970081};
   public static final int[] menuAttrs = new int[]{2130969687, 2130969725};
   public static final int[] navAttrs = new int[]{16842754, 16842766, 16842788, 16843062, 16843233, 16843240, 16843241, 16844089, 16844124, 16844129};
   public static final int[] pagerAttrs = new int[]{16842754, 16842766, 16843233, 16843240, 16843241, 16843245, 16844124, 16844129, 2130969015, 2130969534, 2130969548, 2130969710};
   public static final int[] progressAltAttrs = new int[]{2130969730, 2130969731, 2130969732, 2130969733, 2130969734};
   /**
    * Holds the same five ids in the same order as progressAltAttrs, but as a separate array
    * object.
    */
   public static final int[] progressAttrs = new int[]{2130969730, 2130969731, 2130969732, 2130969733, 2130969734};
   public static final int[] searchAttrs = new int[]{2130969025, 2130969027, 2130969029, 2130969030, 2130969031, 2130969443, 2130969445, 2130969447, 2130969448, 2130969535, 2130970124};
   public static final int[] spinnerAttrs = new int[]{16843520, 16843945, 2130969674};
   public static final int[] switchAttrs = new int[]{2130968656, 2130969650, 2130969707, 2130969854, 2130970054, 2130970171};
   /**
    * Equals the first eight entries of pagerAttrs, so indices 0 to 7 give the same ids in both.
    */
   public static final int[] textAttrs = new int[]{16842754, 16842766, 16843233, 16843240, 16843241, 16843245, 16844124, 16844129};
   public static final int[] toolbarAttrs = new int[]{16842766, 16843087, 16843088};
   /**
    * Shares its first id with checkAttrs' first and its fifth with checkAttrs' last.
    */
   public static final int[] viewAttrs = new int[]{16842965, 2130968594, 2130968596, 2130969039, 2130969255, 2130969543, 2130970058};
   /**
    * The first id is also chipAttrs' last.
    */
   public static final int[] windowAttrs = new int[]{2130969757, 2130969926};
}
