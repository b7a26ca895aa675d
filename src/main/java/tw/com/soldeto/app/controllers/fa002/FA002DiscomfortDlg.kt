/*
 * Loads discomfort codes from FA002Repo and shows them as a multi-choice dialog. When the user
 * confirms at least one, they are saved as a discomfort record linked to the given vital-sign id.
 * show() fetches the codes on a background thread and fills three parallel arrays of names,
 * checked flags and ids that share indexes. It then builds the dialog on the UI thread, and
 * okClick reads the arrays to collect the checked ids. _thenAction runs after cancel, after the
 * negative button, and after the success or error message of the save. It does not run when OK is
 * pressed with nothing checked.
 */
package tw.com.soldeto.app.controllers.fa002

import android.app.AlertDialog
import android.content.DialogInterface
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.models.CodeQuery
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002DiscomfortDlg(private val _activity: BaseController, vitalsignId: Int)
{
    /**
     * Sent as masterId, so the saved discomforts attach to this vital-sign record.
     */
    private val _vitalsignId = vitalsignId
    private val _repo: FA002Repo? = ServiceProvider.shared.getService<FA002Repo>()
    private var _discomforts: List<CodeQuery.CQ_Record>? = null
    private var _choiceNames: Array<String>? = null
    /**
     * The checked flag for each item, at the same index as _choiceNames and _choiceIds.
     */
    private var _choiceBools: BooleanArray? = null
    /**
     * Nullable ids. okClick unwraps each checked one with !!.
     */
    private var _choiceIds: Array<Int?>? = null
    private var _thenAction: Runnable? = null

    fun show(thenAction: Runnable?)
    {
        _thenAction = thenAction
        try
        {
            Thread {
                try
                {
                    val cqres = _repo!!.cqDiscomfortQuery(_activity)
                    cqres.throwIfNotOK()
                    _discomforts = cqres.records
                    _choiceNames = _discomforts?.map{ it.name }?.toTypedArray()
                    // There is one flag per code, all false, so no item starts checked. For
                    // example, 5 codes give 5 false flags. A null records list throws here and
                    // goes to handleExceptionMq.
                    _choiceBools = BooleanArray(_discomforts!!.size)
                    _choiceIds = _discomforts?.map{ it.id }?.toTypedArray()
                    _activity.runOnUiThread {
                        try
                        {
                            val builder = AlertDialog.Builder(_activity)
                            // the dialog writes the checked states into _choiceBools itself
                            builder.setMultiChoiceItems(_choiceNames, _choiceBools) { dialog, which, isChecked -> }
                            builder.setTitle("請選擇不舒服的情況")
                            builder.setPositiveButton("確定") { di, i -> okClick(di, i) }
                            builder.setNegativeButton("取消") { di, i -> _thenAction?.run() }
                            // Back press or a tap outside the dialog continues the flow the same
                            // way as the negative button.
                            builder.setOnCancelListener { _thenAction?.run() }
                            builder.create().show()
                        }
                        catch (e: Exception)
                        {
                            _activity.handleExceptionMq(e)
                        }
                    }
                }
                catch (e: Exception)
                {
                    _activity.handleExceptionMq(e)
                }
            }.start()
        }
        catch (e: Exception)
        {
            _activity.handleExceptionMq(e)
        }
    }

    private fun okClick(dialog: DialogInterface, which: Int)
    {
        val choices = ArrayList<Int>()
        // The ids are filtered by their flags. For example, ids [3,7,9] with flags
        // [true,false,true] give choices [3,9].
        for (i in _choiceIds!!.indices)
        {
            if (_choiceBools != null && _choiceBools!![i])
            {
                choices.add(_choiceIds!![i]!!)
            }
        }
        // With nothing checked, the method returns without saving and without running _thenAction.
        if (choices.size == 0) return
        Thread {
            try
            {
                val rec = FA002Repo.DiscomfortRecord()
                rec.masterId = _vitalsignId
                rec.discomforts = ArrayList()
                for (choice in choices)
                {
                    val d = FA002Repo.Discomfort()
                    d.codeId = choice
                    rec.discomforts!!.add(d)
                }
                // The create call runs on this worker thread. Each Discomfort carries only its
                // codeId.
                val returnrec = _repo!!.discomfortCRUD(_activity, rec, "C")
                returnrec.throwIfNotOK()
                _activity.runOnUiThread {
                    _activity.showMessage("成功", "感謝你的回饋!已回報完成", _thenAction)
                }
            }
            catch (e: Exception)
            {
                // _thenAction is handed to the error handler, so the caller's flow can still
                // continue after a failed save.
                _activity.handleExceptionMq(e, _thenAction)
            }
        }.start()
    }
}
