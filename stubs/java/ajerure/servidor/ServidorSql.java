/*
 * STAND-IN for the company's SQL Server: H2 (MSSQLServer mode) with the server's schema and a
 * small invented sample data set (ajerure.sql beside this class), served over H2's TCP protocol
 * on this machine. The app reaches it through the SQLServerDriver stand-in.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=ajerure.servidor.ServidorSql    (port 1433; java ... PORT for another)
 *
 * Settings to enter in the app (Ajustes > Tecnicos): IP 127.0.0.1 (or 127.0.0.1:PORT), database
 * AJERURE, user sa, password 1234. Its licence table holds no serial and dbo.fnLeeClave decodes
 * nothing, so the serial check always refuses.
 */
package ajerure.servidor;

import org.h2.tools.Server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public final class ServidorSql {
    public static final String BASE = "AJERURE", USUARIO = "sa", CLAVE = "1234";

    private final Server tcp;
    private final Connection base;

    private ServidorSql(Server tcp, Connection base) {
        this.tcp = tcp;
        this.base = base;
    }

    /** Starts the TCP server on 127.0.0.1:puerto with a new database holding schema and sample data. */
    public static ServidorSql iniciar(int puerto) throws SQLException, IOException {
        Connection base = DriverManager.getConnection("jdbc:h2:mem:" + BASE + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", USUARIO, CLAVE);
        try (Statement st = base.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String sentencia : script().split(";\\s*\\n")) {
                if (!sentencia.trim().isEmpty()) {
                    st.execute(sentencia);
                }
            }
        }
        Server tcp = Server.createTcpServer("-tcpPort", String.valueOf(puerto)).start();
        return new ServidorSql(tcp, base);
    }

    private static String script() throws IOException {
        try (InputStream entrada = ServidorSql.class.getResourceAsStream("ajerure.sql")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            entrada.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
    }

    /** The database itself, for looking at what the app wrote. */
    public Connection base() {
        return base;
    }

    public void detener() throws SQLException {
        tcp.stop();
        base.close();
    }

    /** dbo.fnLeeClave: this licence server decodes no serial. */
    public static String leeClave(byte[] numserial) {
        return null;
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 1433;
        iniciar(puerto);
        System.out.println("Servidor SQL (stand-in H2) en 127.0.0.1:" + puerto + ", base " + BASE + ", usuario " + USUARIO + ", clave " + CLAVE);
        Thread.currentThread().join();
    }
}
