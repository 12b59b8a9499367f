/*
 * Adapts a framework SQLiteProgram to the SupportSQLiteProgram interface by forwarding each bind,
 * clear and close call unchanged. Bind indexes keep SQLite's 1-based numbering. The wrapper holds
 * no state of its own, and close closes the wrapped program.
 */
package unnamed;

import android.arch.persistence.db.SupportSQLiteProgram;
import android.database.sqlite.SQLiteProgram;

class SupportProgramWrapper implements SupportSQLiteProgram {
  private final SQLiteProgram program;

  SupportProgramWrapper(SQLiteProgram program) {
    this.program = program;
  }

  @Override public void bindNull(int i) {
    program.bindNull(i);
  }

  @Override public void bindLong(int i, long l) {
    program.bindLong(i, l);
  }

  @Override public void bindDouble(int i, double v) {
    program.bindDouble(i, v);
  }

  @Override public void bindString(int i, String s) {
    program.bindString(i, s);
  }

  @Override public void bindBlob(int i, byte[] bytes) {
    program.bindBlob(i, bytes);
  }

  @Override public void clearBindings() {
    program.clearBindings();
  }

  @Override public void close() {
    program.close();
  }
}
