/*
 * Holds the table and column names shared by the CREATE statements and by the code that queries
 * the two tables. Each CREATE string is package-private, so only code in the helpers package, such
 * as DBHelper, can use it.
 */
package com.ru.olmaths.helpers;

/**
 * Table and column names. Columns are declared in the order that User.getDetails and
 * Question.loadQuestions read by position.
 */
public class DBTables {

    public static class UserTable {
        public static final String TABLE_USER = "user";
        public static final String COL_ID = "id";
        public static final String COL_USER_ID = "userId";
        public static final String COL_EMAIL = "email";
        public static final String COL_NAME = "name";
        public static final String COL_IMAGE = "image";

        /**
         * The autoincrement id comes first, so a positional read finds id at 0, userId at 1, email
         * at 2, name at 3 and image at 4.
         */
        static final String CREATE = "CREATE TABLE " + TABLE_USER + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_USER_ID + " INTEGER, " + COL_EMAIL + " TEXT, " + COL_NAME + " TEXT, " + COL_IMAGE + " TEXT)";
    }

    public static class QuestionTable {
        public static final String TABLE_QUESTION = "saved_question";
        public static final String COL_ID = "saveId";
        public static final String COL_QUESTION_ID = "questionId";
        public static final String COL_QUESTION = "question";
        public static final String COL_LESSON_NAME = "lessonName";

        /**
         * saveId is index 0, questionId 1, question 2 and lessonName 3. questionId has no UNIQUE
         * constraint, so the table itself does not reject saving the same question twice.
         */
        static final String CREATE = "CREATE TABLE " + TABLE_QUESTION + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_QUESTION_ID + " INTEGER, " + COL_QUESTION + " TEXT, " + COL_LESSON_NAME + " TEXT)";
    }
}
