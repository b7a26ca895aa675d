/*
 * Activity screen that collects a meal hour and up to six food-group portion counts from seven
 * spinners, then returns them as one text summary. Each spinner shows readable labels, and
 * setupSpinner writes the matching code string into qTime or one of the qfood fields when an item
 * is selected. Tapping btnAgree runs btnOk, which requires a non-empty hour, builds the summary
 * from the non-empty fields, and finishes with result code 123001 and the summary under "message".
 */
package tw.com.soldeto.app.controllers.fa003

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.widget.AppCompatSpinner
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.helper.UIHelper

const val RESULT_NOTAGREE = 120

class FoodQty : BaseController() {

    private lateinit var spinner1: AppCompatSpinner
    private lateinit var spinner2: AppCompatSpinner
    private lateinit var spinner3: AppCompatSpinner
    private lateinit var spinner4: AppCompatSpinner
    private lateinit var spinner5: AppCompatSpinner
    private lateinit var spinner6: AppCompatSpinner
    private lateinit var spinner7: AppCompatSpinner
    private lateinit var btnAgree: Button

    /**
     * Holds the selected hour code; the placeholder at position 0 maps to the empty string, so it
     * stays empty until a real hour is chosen.
     */
    var qTime: String = ""
    var qfood1: String = ""
    var qfood2: String = ""
    var qfood3: String = ""
    var qfood4: String = ""
    var qfood5: String = ""
    var qfood6: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.foodqty)
        setActionBarStyle()

        spinner1 = findViewById(R.id.spinner1)
        spinner2 = findViewById(R.id.spinner2)
        spinner3 = findViewById(R.id.spinner3)
        spinner4 = findViewById(R.id.spinner4)
        spinner5 = findViewById(R.id.spinner5)
        spinner6 = findViewById(R.id.spinner6)
        spinner7 = findViewById(R.id.spinner7)
        btnAgree = findViewById(R.id.btnAgree)

        UIHelper.setSafeOnClickListener(btnAgree) { btnOk() }

        // Hour codes and their display labels
        val defaultItem1 = listOf("", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23").toTypedArray()
        // Labels line up index for index with defaultItem1; position 0 is the placeholder.
        val defaultItem2 = listOf("(小時)", "凌晨12點", "凌晨1點", "凌晨2點", "凌晨3點", "凌晨4點", "凌晨5點", "上午6點", "上午7點", "上午8點", "上午9點", "上午10點", "上午11點", "中午12點", "下午1點", "下午2點", "下午3點", "下午4點", "下午5點", "晚上6點", "晚上7點", "晚上8點", "晚上9點", "晚上10點", "晚上11點").toTypedArray()

        // Setup OnItemSelectedListener for each spinner
        setupSpinner(spinner1, defaultItem1, defaultItem2) { qTime = it }

        // Position 0 gives an empty code, so that food group is left out of the summary; choosing
        // "0" is non-empty and still adds the group with 0 portions.
        val defaultItem3 = listOf("", "0", "1", "2", "3", "4", "5", "6").toTypedArray()
        val defaultItem4 = listOf("(份數)", "0份", "1份", "2份", "3份", "4份", "5份", "6份").toTypedArray()

        setupSpinner(spinner2, defaultItem3, defaultItem4) { qfood1 = it }
        setupSpinner(spinner3, defaultItem3, defaultItem4) { qfood2 = it }
        setupSpinner(spinner4, defaultItem3, defaultItem4) { qfood3 = it }
        setupSpinner(spinner5, defaultItem3, defaultItem4) { qfood4 = it }
        setupSpinner(spinner6, defaultItem3, defaultItem4) { qfood5 = it }
        setupSpinner(spinner7, defaultItem3, defaultItem4) { qfood6 = it }
    }

    private fun btnOk() {
        // Only the hour is required; every food count is optional.
        if (qTime.isEmpty()) {
            showMessage("輸入提示", "請輸入用餐時間")
            return
        }

        // Example: hour "08" with only qfood1 = "2" gives "用餐:08時、奶類:2份".
        var content = "用餐:" + qTime + "時"

        if (qfood1.isNotEmpty()) content += "、奶類:" + qfood1 + "份"
        if (qfood2.isNotEmpty()) content += "、豆魚蛋肉:" + qfood2 + "份"
        if (qfood3.isNotEmpty()) content += "、全殼雜糧:" + qfood3 + "份"
        if (qfood4.isNotEmpty()) content += "、蔬菜類:" + qfood4 + "份"
        if (qfood5.isNotEmpty()) content += "、水果類:" + qfood5 + "份"
        if (qfood6.isNotEmpty()) content += "、油脂堅果:" + qfood6 + "份"

        val intent = Intent().apply {
            putExtra("message", content)
        }
        // The caller must check for this literal code to read the "message" extra.
        setResult(123001, intent)
        finish()
    }

    private fun setupSpinner(
        spinner: AppCompatSpinner,
        codes: Array<String>,
        names: Array<String>,
        onSelected: (String) -> Unit
    ) {
        // The adapter shows names, but the listener indexes codes by the same position, so both
        // arrays must have equal length and order.
        spinner.adapter = ArrayAdapter(this, R.layout.spinner_item, names)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner's initial selection at position 0 is also reported here, so each
                // field first receives the empty placeholder code.
                onSelected(codes[position])
            }

            // Leaves the field at its last selected value.
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
