@file:JvmName("FoodQtyKt")

package tw.com.soldeto.app.controllers.fa003

/**
 * Result code constant declared alongside this screen; FoodQty itself never returns it.
 */
const val RESULT_NOTAGREE = 120
