package tw.com.soldeto.app.controllers

/**
 * This must stay distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
 */
const val RESULT_NOTAGREE = 120
