/*
 * Room DAO declaring the SQL for both tables. Invoice rows are read whole, optionally filtered by
 * dir_id or isCheck, and directory rows are looked up by name or id. The annotated @Update and
 * @Delete calls find rows by primary key.
 */
package com.garrodex.invoice_web.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.garrodex.invoice_web.entity.DirRepo
import com.garrodex.invoice_web.entity.InvoiceRepo

@Dao
interface InvoiceReposDao {
    /**
     * Room's default conflict strategy is ABORT, so inserting an invoice whose primary key already
     * exists throws.
     */
    @Insert
    suspend fun insertInvoice(repos: InvoiceRepo)

    @Delete
    suspend fun deleteInvoiceRepos(invoiceRepo: InvoiceRepo)

    @Query("SELECT * FROM invoice_repos where dir_id=:id")
    suspend fun queryInvoiceByDirId(id: Int): List<InvoiceRepo>

    @Insert
    suspend fun insertDir(dirRepo: DirRepo)

    @Delete
    suspend fun deleteDirs(dirRepo: DirRepo)

    @Update
    suspend fun updateDirs(dirRepo: DirRepo)

    @Update
    suspend fun updateInvoiceRepo(invoiceRepo: InvoiceRepo)

    @Query("SELECT dir_id FROM invoice_dir WHERE dir_name=:dirName")
    suspend fun getDirIdByName(dirName: String): Int

    @Query("SELECT * FROM invoice_dir")
    suspend fun queryDir(): List<DirRepo>

    /**
     * This returns a single object, so when several rows share dir_name only the first one is
     * mapped.
     */
    @Query("SELECT * FROM invoice_dir WHERE dir_name=:name")
    suspend fun queryDirByName(name: String): DirRepo

    @Query("SELECT * FROM invoice_dir WHERE dir_id=:id")
    suspend fun queryDirById(id: Int): DirRepo

    @Query("SELECT * FROM invoice_repos")
    suspend fun getInvoices(): List<InvoiceRepo>

    @Query("SELECT * FROM invoice_repos WHERE isCheck=:isCheck")
    suspend fun getInvoiceByCheck(isCheck: Int): List<InvoiceRepo>

}
