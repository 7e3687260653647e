/*
 * Room generates these queries on the Shift table: list all rows, find one by id, insert, update
 * by primary key, delete one id, or delete every row in nukeTable.
 */
package nz.co.ralledor.novait.timesimple;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ShiftDao {
    @Query("SELECT * FROM Shift")
    List<Shift> getShifts();

    @Query("SELECT * FROM Shift WHERE id= :personId LIMIT 1")
    Shift findShiftById(String personId);

    @Insert
    void addShift(Shift shift);

    @Update
    void updateShift(Shift shift);

    @Query("DELETE FROM Shift WHERE id = :shiftId")
    void deleteShiftbyId(String shiftId);

    @Query("DELETE FROM Shift")
    void nukeTable();
}
