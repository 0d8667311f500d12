/*
 * Stores quiz questions in the local SQLite question table, opened through the shared DBHelper
 * instance, and reads them back as JSON. insertQuestions writes one row from this object's fields.
 * removeQuestion deletes a row by its local row id. loadQuestions returns every row as a JSON
 * object. loadQuestions reads columns by position 0 to 3, so it depends on the table keeping that
 * column order.
 */
package com.ru.olmaths.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ru.olmaths.helpers.DBHelper;
import com.ru.olmaths.helpers.DBTables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {

    /**
     * Local row id, exposed as "saveId" by loadQuestions; insertQuestions never writes it.
     */
    private int id;
    /**
     * Question number kept apart from the local row id; written to COL_QUESTION_ID and read back
     * as "id".
     */
    private int questionId;
    private String question;
    private String lessonName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    /**
     * Writes this instance's questionId, question and lessonName as a new row; null strings are
     * stored as SQL NULL, and the value returned by insert is not checked.
     */
    public void insertQuestions(Context context){
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBTables.QuestionTable.COL_QUESTION_ID,this.getQuestionId());
        contentValues.put(DBTables.QuestionTable.COL_QUESTION,this.getQuestion());
        contentValues.put(DBTables.QuestionTable.COL_LESSON_NAME,this.getLessonName());
        db.insert(DBTables.QuestionTable.TABLE_QUESTION,null,contentValues);
    }

    /**
     * Matches the argument against COL_ID, the local row id, not COL_QUESTION_ID, so callers pass
     * the "saveId" value from loadQuestions; this instance's fields play no part.
     */
    public void removeQuestion(Context context, int questionId){
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete(DBTables.QuestionTable.TABLE_QUESTION, DBTables.QuestionTable.COL_ID+"="+questionId,null);
    }

    /**
     * An empty table gives an empty array; a row (5, 12, "text", "Algebra") becomes {saveId:5,
     * id:12, question:"text", lessonName:"Algebra"}.
     */
    public JSONArray loadQuestions(Context context){
        JSONArray questions = new JSONArray();
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        String query = "SELECT * FROM "+DBTables.QuestionTable.TABLE_QUESTION;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("saveId",cursor.getInt(0));
                    jsonObject.put("id",cursor.getInt(1));
                    jsonObject.put("question",cursor.getString(2));
                    jsonObject.put("lessonName",cursor.getString(3));
                    questions.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();

        return questions;
    }
}
