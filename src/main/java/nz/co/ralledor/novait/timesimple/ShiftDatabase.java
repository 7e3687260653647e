/*
 * Room database over the Shift table, held as one lazily built static instance named shiftsDB and
 * created under the class lock. Queries may run on the main thread, and a version change without a
 * migration recreates the table, losing stored shifts.
 */
package nz.co.ralledor.novait.timesimple;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Shift.class}, version = 1)
public abstract class ShiftDatabase extends RoomDatabase {
    public abstract ShiftDao shiftDao();

    private static final String DB_NAME = "shiftsDB";
    private static volatile ShiftDatabase instance;

    static synchronized ShiftDatabase getInstance(Context context) {
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    private static ShiftDatabase create(final Context context) {
        return Room.databaseBuilder(
                context,
                ShiftDatabase.class,
                DB_NAME).allowMainThreadQueries().fallbackToDestructiveMigration().build();
    }
}
