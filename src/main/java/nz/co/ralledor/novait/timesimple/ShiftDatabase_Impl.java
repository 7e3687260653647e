/*
 * Sets up Room's database for the single Shifts table. createOpenHelper gives Room a delegate that
 * creates, drops and opens that table, and createInvalidationTracker watches the same table.
 * shiftDao hands out one ShiftDao_Impl bound to this database. Room calls createOpenHelper and
 * createInvalidationTracker itself while initialising.
 */
package nz.co.ralledor.novait.timesimple;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * What Room's annotation processor would generate for ShiftDatabase, written by hand: the table
 * Shifts with the 28 columns that ShiftDao_Impl reads and writes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ShiftDatabase_Impl extends ShiftDatabase {
  // Set once, under the lock in shiftDao; volatile so a thread that skips the lock still sees the
  // finished DAO.
  private volatile ShiftDao _shiftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. When the file is created, Room writes the first string after the delegate
    // into its master table; on each open, the stored value must equal one of the two strings.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is the primary key, so two shifts with one id conflict. submitted, received and
        // timesheetAttached are the only columns that cannot hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Shifts` (`id` TEXT NOT NULL, `date` TEXT, `startTime` TEXT, `finishTime` TEXT, `hours` TEXT, `clientId` TEXT, `clientName` TEXT, `clientFullName` TEXT, `clientPhone` TEXT, `clientType` TEXT, `clientAddressOne` TEXT, `clientAddressTwo` TEXT, `clientAddressThree` TEXT, `submitted` INTEGER NOT NULL, `received` INTEGER NOT NULL, `staffName` TEXT, `staffId` TEXT, `OrgID` TEXT, `staffDesignation` TEXT, `notes` TEXT, `mealBreak` REAL, `managerName` TEXT, `signature` TEXT, `geolocation` TEXT, `connectivity` TEXT, `perms` TEXT, `rating` TEXT, `timesheetAttached` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Shifts`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The tracker is initialised on the connection just opened, after mDatabase is stored.
        internalInitInvalidationTracker(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports any existing schema as valid, so the columns of an existing file are not
        // compared with the CREATE statement.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "shifts-identity-1", "shifts-legacy-1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Shifts");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed when the database was
    // built.
    super.assertNotMainThread();
    getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Shifts`");
  }

  @Override
  public ShiftDao shiftDao() {
    if (_shiftDao == null) {
      synchronized (this) {
        if (_shiftDao == null) {
          _shiftDao = new ShiftDao_Impl(this);
        }
      }
    }
    return _shiftDao;
  }
}
