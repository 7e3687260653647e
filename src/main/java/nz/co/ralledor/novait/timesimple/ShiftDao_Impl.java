/*
 * Stores Shift records in the SQLite table Shifts through Room and reads them back, implementing
 * ShiftDao. The constructor builds four statement holders from the database passed in: an insert
 * adapter and an update adapter that bind all 28 Shift columns, plus two DELETE statements, one by
 * id and one for every row. Each write method first checks that no suspending transaction is
 * active, then runs its statement inside a database transaction that commits only if the statement
 * returns normally. The two read methods run SELECT queries, find columns by name and rebuild each
 * row into a Shift, turning stored integers into booleans and keeping a NULL mealBreak as null.
 * The database and these four holders are the only state shared between calls.
 */
package nz.co.ralledor.novait.timesimple;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShiftDao_Impl implements ShiftDao {
  // Database that every statement and query here runs against; its beginTransaction and
  // endTransaction calls wrap each write, so a write that throws leaves the table as it was.
  private final RoomDatabase __db;

  // Insert helper; the column list in its SQL and the placeholder numbers in its bind method must
  // stay in the same order, or values land in the wrong columns.
  private final EntityInsertionAdapter<Shift> __insertionAdapterOfShift;

  // Update helper; it binds the same 28 values as the insert helper, then the id a second time for
  // the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Shift> __updateAdapterOfShift;

  // Reusable delete-by-id statement; each acquire must be matched by a release, as deleteShiftbyId
  // does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteShiftbyId;

  // Reusable statement with no WHERE clause, used by nukeTable to remove every row.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public ShiftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: createQuery supplies the SQL and bind fills its placeholders from one Shift
    // at a time.
    this.__insertionAdapterOfShift = new EntityInsertionAdapter<Shift>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation stops the statement and throws, so addShift's
        // transaction rolls back instead of replacing an existing row; the 28 placeholders map one
        // to one onto the 28 listed columns.
        return "INSERT OR ABORT INTO `Shifts` (`id`,`date`,`startTime`,`finishTime`,`hours`,`clientId`,`clientName`,`clientFullName`,`clientPhone`,`clientType`,`clientAddressOne`,`clientAddressTwo`,`clientAddressThree`,`submitted`,`received`,`staffName`,`staffId`,`OrgID`,`staffDesignation`,`notes`,`mealBreak`,`managerName`,`signature`,`geolocation`,`connectivity`,`perms`,`rating`,`timesheetAttached`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shift value) {
        // Each nullable String getter is checked first: a null value is bound as SQL NULL and only
        // non-null values go to bindString, so optional fields come back as null on reads.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getFinishTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFinishTime());
        }
        if (value.getHours() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHours());
        }
        if (value.getClientId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClientId());
        }
        if (value.getClientName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClientName());
        }
        if (value.getClientFullName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClientFullName());
        }
        if (value.getClientPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getClientPhone());
        }
        if (value.getClientType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClientType());
        }
        if (value.getClientAddressOne() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getClientAddressOne());
        }
        if (value.getClientAddressTwo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientAddressTwo());
        }
        if (value.getClientAddressThree() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getClientAddressThree());
        }
        // SQLite has no boolean type, so submitted is stored as the integer 1 for true or 0 for
        // false; the read methods treat any nonzero value as true.
        final int _tmp;
        _tmp = value.getSubmitted() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        // received follows the same 1 or 0 encoding as submitted, at placeholder 15.
        final int _tmp_1;
        _tmp_1 = value.getReceived() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        if (value.getStaffName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getStaffName());
        }
        if (value.getStaffId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStaffId());
        }
        if (value.getOrgID() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getOrgID());
        }
        if (value.getStaffDesignation() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStaffDesignation());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getNotes());
        }
        // mealBreak is the only numeric column: a non-null Double such as 0.5 is bound as a REAL
        // value, and a null Double stays NULL rather than becoming 0.
        if (value.getMealBreak() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getMealBreak());
        }
        if (value.getManagerName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getManagerName());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSignature());
        }
        if (value.getGeolocation() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getGeolocation());
        }
        if (value.getConnectivity() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getConnectivity());
        }
        if (value.getPerms() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPerms());
        }
        if (value.getRating() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getRating());
        }
        // timesheetAttached uses the same 1 or 0 encoding and fills the last column, placeholder
        // 28.
        final int _tmp_2;
        _tmp_2 = value.getTimesheetAttached() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
      }
    };
    // Update adapter; updateShift passes it one Shift, which is bound into the UPDATE below and
    // executed.
    this.__updateAdapterOfShift = new EntityDeletionOrUpdateAdapter<Shift>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is overwritten, and the row is chosen by WHERE id = ? with
        // the same id, so an update can never change a shift's id; a shift whose id is not in the
        // table changes no rows and raises no error.
        return "UPDATE OR ABORT `Shifts` SET `id` = ?,`date` = ?,`startTime` = ?,`finishTime` = ?,`hours` = ?,`clientId` = ?,`clientName` = ?,`clientFullName` = ?,`clientPhone` = ?,`clientType` = ?,`clientAddressOne` = ?,`clientAddressTwo` = ?,`clientAddressThree` = ?,`submitted` = ?,`received` = ?,`staffName` = ?,`staffId` = ?,`OrgID` = ?,`staffDesignation` = ?,`notes` = ?,`mealBreak` = ?,`managerName` = ?,`signature` = ?,`geolocation` = ?,`connectivity` = ?,`perms` = ?,`rating` = ?,`timesheetAttached` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shift value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getDate() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDate());
        }
        if (value.getStartTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStartTime());
        }
        if (value.getFinishTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFinishTime());
        }
        if (value.getHours() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHours());
        }
        if (value.getClientId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getClientId());
        }
        if (value.getClientName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getClientName());
        }
        if (value.getClientFullName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getClientFullName());
        }
        if (value.getClientPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getClientPhone());
        }
        if (value.getClientType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClientType());
        }
        if (value.getClientAddressOne() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getClientAddressOne());
        }
        if (value.getClientAddressTwo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientAddressTwo());
        }
        if (value.getClientAddressThree() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getClientAddressThree());
        }
        final int _tmp;
        _tmp = value.getSubmitted() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getReceived() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        if (value.getStaffName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getStaffName());
        }
        if (value.getStaffId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getStaffId());
        }
        if (value.getOrgID() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getOrgID());
        }
        if (value.getStaffDesignation() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStaffDesignation());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getNotes());
        }
        if (value.getMealBreak() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.getMealBreak());
        }
        if (value.getManagerName() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getManagerName());
        }
        if (value.getSignature() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSignature());
        }
        if (value.getGeolocation() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getGeolocation());
        }
        if (value.getConnectivity() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getConnectivity());
        }
        if (value.getPerms() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPerms());
        }
        if (value.getRating() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getRating());
        }
        final int _tmp_2;
        _tmp_2 = value.getTimesheetAttached() ? 1 : 0;
        stmt.bindLong(28, _tmp_2);
        // Placeholder 29 feeds the WHERE clause; with a null id the test id = NULL is never true
        // in SQL, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getId());
        }
      }
    };
    // Holder for the delete-by-id SQL; the single placeholder is bound in deleteShiftbyId before
    // each run.
    this.__preparedStmtOfDeleteShiftbyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shifts WHERE id = ?";
        return _query;
      }
    };
    // Holder for the SQL that empties the Shifts table.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Shifts";
        return _query;
      }
    };
  }

  @Override
  public void addShift(final Shift shift) {
    // Room's guard that throws if this blocking call is made while a suspending transaction is
    // active on the database.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, for example because OR ABORT hit a constraint,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
    // transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShift.insert(shift);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateShift(final Shift shift) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the shift and runs the UPDATE; the count of changed rows it returns is
      // dropped, so a caller can't tell whether any row matched.
      __updateAdapterOfShift.handle(shift);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteShiftbyId(final String id) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared prepared statement, or a separate one if it is already in use; it
    // is given back through release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShiftbyId.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and since id = NULL never matches in SQL, the delete then removes
    // nothing.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    // The delete runs inside its own transaction so the row removal either commits fully or is
    // rolled back if executeUpdateDelete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits in finally, so the shared statement is given
      // back even when the delete throws.
      __preparedStmtOfDeleteShiftbyId.release(_stmt);
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // No parameters to bind; the statement removes every row in Shifts and leaves the table itself
    // in place.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Commit is marked only after the delete returns, so a failure part way leaves every row in
      // place.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<Shift> getShifts() {
    final String _sql = "SELECT * FROM Shifts";
    // Pooled query object with zero bind arguments, since this SQL has no placeholders; it goes
    // back to the pool through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and returns a cursor over every row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in SELECT * does not matter; if a named column
      // is missing, the lookup throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finishTime");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfClientName = CursorUtil.getColumnIndexOrThrow(_cursor, "clientName");
      final int _cursorIndexOfClientFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFullName");
      final int _cursorIndexOfClientPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "clientPhone");
      final int _cursorIndexOfClientType = CursorUtil.getColumnIndexOrThrow(_cursor, "clientType");
      final int _cursorIndexOfClientAddressOne = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressOne");
      final int _cursorIndexOfClientAddressTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressTwo");
      final int _cursorIndexOfClientAddressThree = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressThree");
      final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted");
      final int _cursorIndexOfReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "received");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfOrgID = CursorUtil.getColumnIndexOrThrow(_cursor, "OrgID");
      final int _cursorIndexOfStaffDesignation = CursorUtil.getColumnIndexOrThrow(_cursor, "staffDesignation");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfMealBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "mealBreak");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfGeolocation = CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation");
      final int _cursorIndexOfConnectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "connectivity");
      final int _cursorIndexOfPerms = CursorUtil.getColumnIndexOrThrow(_cursor, "perms");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfTimesheetAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "timesheetAttached");
      // The list is sized from the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<Shift> _result = new ArrayList<Shift>(_cursor.getCount());
      // Each cursor row becomes one Shift, read column by column in the order the constructor
      // needs.
      while(_cursor.moveToNext()) {
        final Shift _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpFinishTime;
        _tmpFinishTime = _cursor.getString(_cursorIndexOfFinishTime);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        final String _tmpClientId;
        _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        final String _tmpClientName;
        _tmpClientName = _cursor.getString(_cursorIndexOfClientName);
        final String _tmpClientFullName;
        _tmpClientFullName = _cursor.getString(_cursorIndexOfClientFullName);
        final String _tmpClientPhone;
        _tmpClientPhone = _cursor.getString(_cursorIndexOfClientPhone);
        final String _tmpClientType;
        _tmpClientType = _cursor.getString(_cursorIndexOfClientType);
        final String _tmpClientAddressOne;
        _tmpClientAddressOne = _cursor.getString(_cursorIndexOfClientAddressOne);
        final String _tmpClientAddressTwo;
        _tmpClientAddressTwo = _cursor.getString(_cursorIndexOfClientAddressTwo);
        final String _tmpClientAddressThree;
        _tmpClientAddressThree = _cursor.getString(_cursorIndexOfClientAddressThree);
        final boolean _tmpSubmitted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSubmitted);
        // Any nonzero stored value reads as true: 1 gives true, 0 gives false.
        _tmpSubmitted = _tmp != 0;
        final boolean _tmpReceived;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReceived);
        _tmpReceived = _tmp_1 != 0;
        final String _tmpStaffName;
        _tmpStaffName = _cursor.getString(_cursorIndexOfStaffName);
        final String _tmpStaffId;
        _tmpStaffId = _cursor.getString(_cursorIndexOfStaffId);
        final String _tmpOrgID;
        _tmpOrgID = _cursor.getString(_cursorIndexOfOrgID);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        final Double _tmpMealBreak;
        // isNull is checked first because getDouble returns 0.0 for a NULL cell, which would turn
        // a missing meal break into a zero one.
        if (_cursor.isNull(_cursorIndexOfMealBreak)) {
          _tmpMealBreak = null;
        } else {
          _tmpMealBreak = _cursor.getDouble(_cursorIndexOfMealBreak);
        }
        final String _tmpManagerName;
        _tmpManagerName = _cursor.getString(_cursorIndexOfManagerName);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpGeolocation;
        _tmpGeolocation = _cursor.getString(_cursorIndexOfGeolocation);
        final String _tmpConnectivity;
        _tmpConnectivity = _cursor.getString(_cursorIndexOfConnectivity);
        final String _tmpPerms;
        _tmpPerms = _cursor.getString(_cursorIndexOfPerms);
        final String _tmpRating;
        _tmpRating = _cursor.getString(_cursorIndexOfRating);
        final boolean _tmpTimesheetAttached;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTimesheetAttached);
        _tmpTimesheetAttached = _tmp_2 != 0;
        // The constructor takes 27 values in this exact order and has no staffDesignation
        // argument, so that field is read and set separately below.
        _item = new Shift(_tmpId,_tmpDate,_tmpStartTime,_tmpFinishTime,_tmpHours,_tmpClientId,_tmpClientName,_tmpClientFullName,_tmpClientPhone,_tmpClientType,_tmpClientAddressOne,_tmpClientAddressTwo,_tmpClientAddressThree,_tmpSubmitted,_tmpReceived,_tmpStaffName,_tmpStaffId,_tmpOrgID,_tmpNotes,_tmpMealBreak,_tmpManagerName,_tmpSignature,_tmpGeolocation,_tmpConnectivity,_tmpPerms,_tmpRating,_tmpTimesheetAttached);
        final String _tmpStaffDesignation;
        _tmpStaffDesignation = _cursor.getString(_cursorIndexOfStaffDesignation);
        // staffDesignation is filled through its setter after construction; without this step
        // every returned Shift would lack that column's value.
        _item.setStaffDesignation(_tmpStaffDesignation);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether mapping finishes or throws, so
      // neither is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Shift findShiftById(final String id) {
    final String _sql = "SELECT * FROM Shifts WHERE id = ?";
    // Pooled query with one bind argument for the id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, as in getShifts, and a missing column throws
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "finishTime");
      final int _cursorIndexOfHours = CursorUtil.getColumnIndexOrThrow(_cursor, "hours");
      final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "clientId");
      final int _cursorIndexOfClientName = CursorUtil.getColumnIndexOrThrow(_cursor, "clientName");
      final int _cursorIndexOfClientFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "clientFullName");
      final int _cursorIndexOfClientPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "clientPhone");
      final int _cursorIndexOfClientType = CursorUtil.getColumnIndexOrThrow(_cursor, "clientType");
      final int _cursorIndexOfClientAddressOne = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressOne");
      final int _cursorIndexOfClientAddressTwo = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressTwo");
      final int _cursorIndexOfClientAddressThree = CursorUtil.getColumnIndexOrThrow(_cursor, "clientAddressThree");
      final int _cursorIndexOfSubmitted = CursorUtil.getColumnIndexOrThrow(_cursor, "submitted");
      final int _cursorIndexOfReceived = CursorUtil.getColumnIndexOrThrow(_cursor, "received");
      final int _cursorIndexOfStaffName = CursorUtil.getColumnIndexOrThrow(_cursor, "staffName");
      final int _cursorIndexOfStaffId = CursorUtil.getColumnIndexOrThrow(_cursor, "staffId");
      final int _cursorIndexOfOrgID = CursorUtil.getColumnIndexOrThrow(_cursor, "OrgID");
      final int _cursorIndexOfStaffDesignation = CursorUtil.getColumnIndexOrThrow(_cursor, "staffDesignation");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfMealBreak = CursorUtil.getColumnIndexOrThrow(_cursor, "mealBreak");
      final int _cursorIndexOfManagerName = CursorUtil.getColumnIndexOrThrow(_cursor, "managerName");
      final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
      final int _cursorIndexOfGeolocation = CursorUtil.getColumnIndexOrThrow(_cursor, "geolocation");
      final int _cursorIndexOfConnectivity = CursorUtil.getColumnIndexOrThrow(_cursor, "connectivity");
      final int _cursorIndexOfPerms = CursorUtil.getColumnIndexOrThrow(_cursor, "perms");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfTimesheetAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "timesheetAttached");
      final Shift _result;
      // Only the first row of the result is read; an empty result sets the return value to null,
      // so callers must check for null before using it.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpStartTime;
        _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        final String _tmpFinishTime;
        _tmpFinishTime = _cursor.getString(_cursorIndexOfFinishTime);
        final String _tmpHours;
        _tmpHours = _cursor.getString(_cursorIndexOfHours);
        final String _tmpClientId;
        _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
        final String _tmpClientName;
        _tmpClientName = _cursor.getString(_cursorIndexOfClientName);
        final String _tmpClientFullName;
        _tmpClientFullName = _cursor.getString(_cursorIndexOfClientFullName);
        final String _tmpClientPhone;
        _tmpClientPhone = _cursor.getString(_cursorIndexOfClientPhone);
        final String _tmpClientType;
        _tmpClientType = _cursor.getString(_cursorIndexOfClientType);
        final String _tmpClientAddressOne;
        _tmpClientAddressOne = _cursor.getString(_cursorIndexOfClientAddressOne);
        final String _tmpClientAddressTwo;
        _tmpClientAddressTwo = _cursor.getString(_cursorIndexOfClientAddressTwo);
        final String _tmpClientAddressThree;
        _tmpClientAddressThree = _cursor.getString(_cursorIndexOfClientAddressThree);
        final boolean _tmpSubmitted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSubmitted);
        // Same integer-to-boolean rule as in getShifts: nonzero is true, 0 is false.
        _tmpSubmitted = _tmp != 0;
        final boolean _tmpReceived;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReceived);
        _tmpReceived = _tmp_1 != 0;
        final String _tmpStaffName;
        _tmpStaffName = _cursor.getString(_cursorIndexOfStaffName);
        final String _tmpStaffId;
        _tmpStaffId = _cursor.getString(_cursorIndexOfStaffId);
        final String _tmpOrgID;
        _tmpOrgID = _cursor.getString(_cursorIndexOfOrgID);
        final String _tmpNotes;
        _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
        final Double _tmpMealBreak;
        // NULL mealBreak stays null here too, rather than being read as 0.0 by getDouble.
        if (_cursor.isNull(_cursorIndexOfMealBreak)) {
          _tmpMealBreak = null;
        } else {
          _tmpMealBreak = _cursor.getDouble(_cursorIndexOfMealBreak);
        }
        final String _tmpManagerName;
        _tmpManagerName = _cursor.getString(_cursorIndexOfManagerName);
        final String _tmpSignature;
        _tmpSignature = _cursor.getString(_cursorIndexOfSignature);
        final String _tmpGeolocation;
        _tmpGeolocation = _cursor.getString(_cursorIndexOfGeolocation);
        final String _tmpConnectivity;
        _tmpConnectivity = _cursor.getString(_cursorIndexOfConnectivity);
        final String _tmpPerms;
        _tmpPerms = _cursor.getString(_cursorIndexOfPerms);
        final String _tmpRating;
        _tmpRating = _cursor.getString(_cursorIndexOfRating);
        final boolean _tmpTimesheetAttached;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfTimesheetAttached);
        _tmpTimesheetAttached = _tmp_2 != 0;
        // Same 27-value constructor call as in getShifts, with staffDesignation set afterwards
        // through its setter.
        _result = new Shift(_tmpId,_tmpDate,_tmpStartTime,_tmpFinishTime,_tmpHours,_tmpClientId,_tmpClientName,_tmpClientFullName,_tmpClientPhone,_tmpClientType,_tmpClientAddressOne,_tmpClientAddressTwo,_tmpClientAddressThree,_tmpSubmitted,_tmpReceived,_tmpStaffName,_tmpStaffId,_tmpOrgID,_tmpNotes,_tmpMealBreak,_tmpManagerName,_tmpSignature,_tmpGeolocation,_tmpConnectivity,_tmpPerms,_tmpRating,_tmpTimesheetAttached);
        final String _tmpStaffDesignation;
        _tmpStaffDesignation = _cursor.getString(_cursorIndexOfStaffDesignation);
        _result.setStaffDesignation(_tmpStaffDesignation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, including when no row matched or mapping threw.
      _cursor.close();
      _statement.release();
    }
  }
}
