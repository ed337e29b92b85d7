/*
 * Creates the app's SQLite database and inserts rows into seven of its tables. The
 * SQLiteOpenHelper base class opens the file named NOMBRE_BD on the first getWritableDatabase
 * call. Only when that file is new does it run onCreate, which issues 28 CREATE TABLE statements;
 * onUpgrade runs only after VERSION_BD is raised. Each insert method opens the database, runs one
 * INSERT whose values all pass through args as strings, then closes it again. The tables have no
 * key constraints, so rows that share a CODCOBRANZA value are written by separate calls in
 * whatever order the caller picks.
 */
package com.valvinix.ajerureCobranzarjsa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Extending SQLiteOpenHelper lets the framework compare VERSION_BD with the version stored in the
 * file and choose whether onCreate, onUpgrade or neither runs before a handle is returned.
 */
public class AjerureSQLite extends SQLiteOpenHelper {
    /**
     * Used as the file name inside the app's database directory; changing it makes the helper
     * create a second, empty database rather than renaming the existing file.
     */
    private static final String NOMBRE_BD = "AjerureDB";
    /**
     * A new file gets onCreate and is then stamped with this number; an equal stored number
     * triggers no callback, and a lower stored number leads to onUpgrade.
     */
    private static final int VERSION_BD = 1;

    /**
     * Only records the name and version; no file is opened or created until getWritableDatabase is
     * called. The null argument selects the default cursor factory.
     */
    public AjerureSQLite(  Context context ) {
        super(context, NOMBRE_BD, null, VERSION_BD);
    }

    /**
     * Called only when the database file doesn't exist yet. SQLite accepts the bracketed names as
     * quoted identifiers and takes any words as a column type, deriving affinity from them and
     * ignoring the lengths: [char](40) and [varchar] give TEXT with no length limit, [tinyint]
     * gives INTEGER, and [numeric], [datetime] and [bit] give NUMERIC.
     */
    @Override    public void onCreate(SQLiteDatabase db){
        String SSQL;


        // No table here declares a PRIMARY KEY or UNIQUE constraint, so inserting the same code
        // twice keeps both rows, and a lookup by code can return several.
        SSQL = "CREATE TABLE [MONEDA]( " +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMMONEDA] [char](5)," +
                "[DESMONEDA] [char](40)," +
                "[SIMBOLO] [char](3)," +
                "[FECGRA] [datetime]," +
                "[PRIORIDAD] [tinyint]," +
                "[DECIMALES] [bit]" + ")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [EMPRESA](" +
                "[CODEMPRESA] [numeric](9, 0) NOT NULL," +
                "[USUGRA] [numeric](9, 0)," +
                "[NOMFANTASIA] [char](80)," +
                "[NOMCONTRIBUYENTE] [char](80)," +
                "[RUCCONTRIBUYENTE] [char](20)," +
                "[DESEMPRESA] [char](80)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](25)," +
                "[EMAIL] [char](50)," +
                "[NUMREGPATRONAL] [char](10)," +
                "[RETENTOR] [tinyint]," +
                "[NOMREPRESENTANTE] [char](80)," +
                "[RUCREPRESENTANTE] [char](20)," +
                "[FECGRA] [datetime]" + ")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [IVA]("+
                "[CODIVA][numeric] (9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0) ,"+
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMIVA] [char](5)," +
                "[DESIVA] [char](35),"+
                "[PORCENTAJEIVA] [numeric](18, 5),"+
	            "[COHEFICIENTE] [numeric](18, 5),"+
                "[PRIORIDAD] [tinyint],"+
                "[FECGRA] [datetime],"+
                "[CUENTADEBE] [numeric](25, 0),"+
                "[CUENTAHABER] [numeric](25, 0)"+")";
        db.execSQL(SSQL);

        // [varchar](9, 0) is accepted because the parameters are ignored; [bolean] matches none of
        // SQLite's affinity keywords, so those columns get NUMERIC affinity and text '1' is stored
        // as integer 1.
        SSQL=  "CREATE TABLE [CONFIGURACION]("+
                "[CODCONFIGURACION] [numeric](9, 0) NOT NULL,"+
                "[FECGRA] [datetime],"+
                "[NUMSUCURSAL] [varchar](9, 0),"+
                "[PUNTOVENTA] [char](20),"+
                "[INICIOFACTURA] [char](20),"+
                "[DIRECCIONIP] [char](20),"+
                "[DIASLIMPIEZA] [numeric](9, 0),"+
                "[HORASINCROAUTO] [numeric](20, 0),"+
                "[FECHALIMPIEZA] [datetime],"+
                "[USUARIO] [char](20),"+
                "[PASSUSUARIO] [numeric](20),"+
                "[INSTANCIASQL] [char](80),"+
                "[USUARIOSQL] [char](80),"+
                "[PASSSQL] [numeric](20, 0),"+
                "[DESEMPRESA] [char](40),"+
                "[RUCCONTRIBUYENTE] [char](20),"+
                "[TELEFONO] [char](20),"+
                "[DIRECCION] [char](40),"+
                "[CODIGOSUCURSAL] [varchar](9,0),"+
                "[ESVENDEDOR] [bolean],"+
                "[ESCOBRADOR] [bolean],"+
                "[ACTIVADO_SERIAL] [tinyint],"+
                "[FECACTIVACION] [datetime], "+
                "[IDSERIAL] [varchar](25),"+
                "[IMEIPHONE] [varchar](25),"+
                "[NUMCOBRADOR] [numeric](9,0),"+
                "[TIMBRADO] [varchar] (25),"+
                "[VALIDEZ] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [COBRADOR]("+
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0),"+
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMCOBRADOR] [char](5)," +
                "[USUARIO] [numeric](9, 0)," +
                "[DESCOBRADOR] [char](40)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        // GPS_LATITUD and GPS_LONGITUD are varchar, so coordinates keep the exact text they were
        // given; '-25.2637' stays a string rather than becoming a real.
        SSQL =  "CREATE TABLE [CLIENTES]("+
                "[CODCLIENTE] [numeric](18, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[CODPLANCUENTA] [numeric](25, 0),"+
                "[CODZONA] [numeric](9, 0),"+
                "[CODCOBRADOR] [numeric](9, 0),"+
                "[CODVENDEDOR] [numeric](9, 0),"+
                "[CODTIPOCLIENTE] [numeric](9, 0),"+
                "[NUMCLIENTE] [char](30)," +
                "[NOMBRE] [char](80)," +
                "[APELLIDO] [char](80)," +
                "[NUMCEDULA] [char](30)," +
                "[RUC] [char](20)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](40)," +
                "[CELULAR] [char](25)," +
                "[FAX] [char](25)," +
                "[EMAIL] [char](50)," +
                "[WEB] [char](150)," +
                "[LIMCREDITO] [numeric](18, 5),"+
                "[FECHAINGRESO] [datetime],"+
                "[FECGRA] [datetime],"+
                "[PORCENTAJE] [numeric](18, 5),"+
                "[OBSERVACION] [varchar](3000),"+
                "[DIASVENCIMIENTO] [numeric](9, 0),"+
                "[CONDICIONVENTA] [char](100)," +
                "[DIRENVIO] [char](80)," +
                "[CLIENTEEXENTO] [tinyint],"+
                "[GPS_LATITUD] [varchar](20),"+
                "[GPS_LONGITUD] [varchar](20),"+
                "[FECGRACENSO] [datetime],"+
                "[ESTADOCLIENTE] [tinyint]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TIPOCLIENTE]("+
                "[CODTIPOCLIENTE] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMTIPOCLIENTE] [char](5)," +
                "[DESTIPOCLIENTE] [char](40)," +
                "[FECGRA] [datetime],"+
                "[RUC] [varchar](30),"+
                "[DIRECCION] [varchar](80),"+
                "[TELEFONO] [varchar](40)"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TIPONOTIFICACION]("+
                "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMTIPONOTIFICACION] [char](5)," +
                "[DESTIPONOTIFICACION] [char](100)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [BANCO]("+
                "[CODBANCO] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMBANCO] [char](5)," +
                "[DESBANCO] [char](40)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](25)," +
                "[WEB] [char](150)," +
                "[EMAIL] [char](50)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TIPOTARJETA]("+
                "[CODTARJETA] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMTIPOTARJE] [char](5)," +
                "[DESTARJETA] [char](40)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TIPOFORMACOBRO]("+
                "[CODFORCOBRO] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMFORCOBRO] [char](5)," +
                "[DESFORCOBRO] [char](40)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TIPOCOMPROBANTE]("+
                "[CODCOMPROBANTE] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[NUMTIPOCOMPRO] [char](10)," +
                "[DESCOMPROBANTE] [char](40)," +
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [COTIZACION]("+
                "[FECHAMOVIMIENTO] [datetime], "+
                "[CODMONEDA] [numeric](9, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[FACTORVENTA] [numeric](18,5),"+
                "[FACTORCOBRO] [numeric](18,5),"+
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [NUMERORECIBO]("+
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL,"+
                "[CODEMPRESA] [numeric](9, 0),"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODSUCURSAL] [numeric](9, 0)," +
                "[CODCOMPROBANTE] [numeric](9,0),"+
                "[RANGO1] [numeric](18,0),"+
                "[RANGO2] [numeric](18,0),"+
                "[ULTIMO] [numeric](18,0),"+
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [LIBRADOR]("+
                "[CODLIBRADOR] [numeric](9, 0) NOT NULL," +
                "[NUMLIBRADOR] [char](20)," +
                "[DESLIBRADOR] [char](60)," +
                "[TELEFONO] [char](25)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[FECGRA] [datetime]," +
                "[CODUSUARIO] [numeric](9, 0)"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [FACTURAAFECTADA]("+
                "[CODAFECTADA] [numeric](18, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[CODCOBRANZA] [numeric](18, 0),"+
                "[CODMONEDA] [numeric](9,0),"+
                "[CODFORCOBRO] [numeric](9,0),"+
                "[CODNUMEROCUOTA] [numeric](18,0),"+
                "[CODVENTA] [numeric](18,0),"+
                "[IMPORTE] [numeric](18,5),"+
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        // Both CODNUMEROCUOTA and CODVENTA are NOT NULL, but with nothing unique the same
        // CODNUMEROCUOTA value may appear alongside several CODVENTA values.
        SSQL =  "CREATE TABLE [FACTURACOBRAR]("+
                "[CODNUMEROCUOTA] [numeric](18, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0) ,"+
                "[CODVENTA] [numeric](18, 0) NOT NULL,"+
                "[FECHAVCTO] [datetime],"+
                "[SALDOCUOTA] [numeric](18,5),"+
                "[IMPORTECUOTA] [numeric](18,5),"+
                "[FECGRA] [datetime]"+")";
        db.execSQL(SSQL);

        // InsertCobranzaCab inserts without a column list, so it depends on this exact column
        // order. ENVIADO's DEFAULT 0 applies only to an INSERT that leaves the column out, and
        // that method always supplies it.
        SSQL =  "CREATE TABLE [COBRANZAS]("+
                "[CODCOBRANZA] [numeric](18, 0) NOT NULL,"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[CODSUCURSAL] [numeric](9, 0),"+
                "[CODMONEDA] [numeric](9, 0),"+
                "[MON_CODMONEDA] [numeric](9, 0),"+
                "[MONEDARECIBO] [numeric](9, 0),"+
                "[CODCOMPROBANTE] [numeric](9,0),"+
                "[CODCOBRADOR] [numeric](9,0),"+
                "[CODCLIENTE] [numeric](9,0),"+
                "[CODFORCOBRO] [numeric](9,0) NOT NULL,"+
                "[NUMCOMPROBANTE] [char](20)," +
                "[TIPOCOBRO] [numeric](9, 0),"+
                "[IMPORTECOBRO] [numeric](18,5),"+
                "[SALDOCOBRO] [numeric](18,5),"+
                "[FECHACOBRO] [datetime],"+
                "[TOTALDESCUENTO] [numeric](18, 5),"+
                "[COTIZACION1] [numeric](18, 5),"+
                "[COTIZACION2] [numeric](18, 5),"+
                "[COTIZACION1MR] [numeric](18, 5),"+
                "[COTIZACION2MR] [numeric](18, 5),"+
                "[FECGRA] [datetime],"+
                "[VUELTOMR] [numeric](18,5),"+
                "[FECHAPROCESO] [datetime],"+
                "[IMPORTERECIBO] [numeric](18,5),"+
                "[SALDORECIBO] [numeric](18,5),"+
                "[CODCOMPROBANTEPLA] [numeric](18,0),"+
                "[NUMEROPLANILLA] [numeric](18,0),"+
                "[GPS_LATITUD] [varchar](20),"+
                "[GPS_LONGITUD] [varchar](20),"+
                "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0))"+")";
        db.execSQL(SSQL);

        // NUMCHEQUE has TEXT affinity, so '007' keeps its zeros, whereas the same text bound to a
        // [numeric] column such as CODBANCO is stored as integer 7.
        SSQL =  "CREATE TABLE [CHEQUERECIBIDO]("+
                "[NUMCHEQUE] [char](30) NOT NULL,"+
                "[CODMONEDA] [numeric](9, 0),"+
                "[CODSUCURSAL] [numeric](9, 0),"+
                "[CODBANCO] [numeric](9,0),"+
                "[CODCOBRANZA] [numeric](9,0),"+
                "[COB_CODMONEDA] [numeric](9, 0),"+
                "[CODFORCOBRO] [numeric](9,0) NOT NULL,"+
                "[CODESTADO] [numeric](9, 0),"+
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[FECHAVCTO] [datetime],"+
                "[IMPORTE] [numeric](18,5),"+
                "[COTIZACION1] [numeric](18, 5),"+
                "[COTIZACION2] [numeric](18, 5),"+
                "[FECGRA] [datetime],"+
                "[LIBRADOR] [char](60),"+
                "[CODLIBRADOR] [numeric](9,0)"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [TARJETA]("+
                "[CODCOBRANZA] [numeric](18,0) NOT NULL,"+
                "[CODMONEDA] [numeric](9, 0) NOT NULL,"+
                "[CODFORCOBRO] [numeric](9,0) NOT NULL,"+
                "[CODTARJETA] [numeric](9, 0),"+
                "[NUMTARJETA] [numeric](9,0),"+
                "[IMPORTE] [numeric](18,5),"+
                "[ESTADO] [numeric](9,5),"+
                "[CODMONEDATAR] [numeric](9,0),"+
                "[COTIZACION1] [numeric](18,5),"+
                "[COTIZACION2] [numeric](18,5)"+")";
        db.execSQL(SSQL);

        SSQL =  "CREATE TABLE [DEFINIDOS]("+
                "[CODDEFINIDO] [numeric](18, 0) NOT NULL,"+
                "[CODCOBRANZA] [numeric](18, 0) NOT NULL,"+
                "[CODMONEDA] [numeric](9,0) NOT NULL,"+
                "[CODFORCOBRO] [numeric](9, 0),"+
                "[DESDEFINIDO] [char](40), "+
                "[IMPORTE] [numeric](18, 5), " +
                "[CODBANCO] [numeric](9,0), " +
                "[NUMCUENTA] [char](30)" + ") ";
        db.execSQL(SSQL);

        // [numeric](9) with a single parameter gets the same NUMERIC affinity as [numeric](9, 0);
        // the parameter count makes no difference to storage.
        SSQL =  "CREATE TABLE [NOTACREDITO]("+
                "[CODCOBRANZA] [numeric](18,0) NOT NULL,"+
                "[CODMONEDA] [numeric](9) NOT NULL,"+
                "[CODFORCOBRO] [numeric](9,0) NOT NULL,"+
                "[CODCOMPROBANTE] [numeric](9, 0),"+
                "[NUMNOTACREDITO] [numeric](18,0),"+
                "[IMPORTE] [numeric](18, 5)," +
                "[ESTADO] [tinyint], " +
                "[CODMONEDANC] [numeric](9), " +
                "[COTIZACION1] [numeric](18,5)," +
                "[COTIZACION2] [numeric](18,5)" + ")";
        db.execSQL(SSQL);

        // ENVIADO defaults to 0 for any INSERT that omits it; the [char] GPS columns here and the
        // [varchar] ones in COBRANZAS both get TEXT affinity and store the same way.
        SSQL =  "CREATE TABLE [NOTIFICACIONCOBRANZA]("+
                "[CODNOTIFICACION] [numeric](9, 0) NOT NULL," +
                "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL," +
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL," +
                "[CODCLIENTE] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0),"+
                "[GPS_LATITUD] [char](20)," +
                "[GPS_LONGITUD] [char](20)," +
                "[FECGRA] [datetime]," +
                "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0))," +
                "[FECHANOTIFICACION] [datetime]" + ")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [VENTAS]("+
                "[CODVENTA] [numeric](9, 0) NOT NULL," +
                "[NUMVENTA] [char](20) NOT NULL," +
                "[CODCLIENTE] [numeric](9, 0) NOT NULL," +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[TOTAL] [numeric](18, 5)," +
                "[CODCOMPROMBANTEPLA] [numeric](9,0)," +
                "[NROPLANILLA] [varchar](25)," +
                "[FECGRA] [datetime]," +
                "[FECHAPLANILLA] [datetime]" + ")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [CAJAFACTURASCREDITO]("+
                "[CODFACTURACREDITO] [numeric](9, 0) NOT NULL," +
                "[CODCOBRANZA] [numeric](9, 0) NOT NULL," +
                "[MON_CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODFORCOBRO] [numeric](9, 0)" +")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [PRODUCTOS]("+
                "[CODPRODUCTO] [numeric](9, 0) NOT NULL," +
                "[CODIGOBARRA] [char](30)," +
                "[DESPRODUCTO] [char](80)," +
                "[CODIVA] [numeric](9, 0)" + ")";
        db.execSQL(SSQL);

        // PRODUCTOSUCURSAL and PRECIO repeat CODPRODUCTO with no constraint tying them to
        // PRODUCTOS, so their rows can be written before or without a matching product row.
        SSQL = "CREATE TABLE [PRODUCTOSUCURSAL]("+
                "[CODPRODUCTO] [numeric](9, 0) NOT NULL," +
                "[CANTIDAD] [numeric](18, 5)" + ")";
        db.execSQL(SSQL);

        SSQL = "CREATE TABLE [PRECIO]("+
                "[CODPRODUCTO] [numeric](9, 0) NOT NULL," +
                "[CODLISTA] [numeric](9, 0) NOT NULL," +
                "[PRECIOVENTA] [numeric](18, 5)" + ")";
        db.execSQL(SSQL);
    }

    /**
     * Raising VERSION_BD makes the helper call this method on existing files; since it does
     * nothing, those files keep the tables onCreate first built and get no new ones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db , int oldVersion , int newVersion){

    }

    // Los valores se enlazan como texto, igual que los literales entre comillas (null queda como 'null')
    private static Object[] args(String... valores) {
        // Each value lands at the same index, and execSQL binds by position, so element 0 fills
        // the first ?. Example: args("12", null) gives {"12", "null"}; in a NUMERIC column SQLite
        // stores "12" as integer 12, while "null" stays four-letter text, so a NOT NULL column
        // accepts it.
        Object[] resultado = new Object[valores.length];
        for (int i = 0; i < valores.length; i++) {
            resultado[i] = String.valueOf(valores[i]);
        }
        return resultado;
    }

    /**
     * The signature ends with GPS_LATITUD, GPS_LONGITUD, ENVIADO, CODCOMPROBANTEPLA,
     * NUMEROPLANILLA, but the args call puts the last two before the GPS pair, matching COBRANZAS
     * columns 27 to 31. Because every value is text and no column list is used, changing the table
     * or this call alone would shift values into neighbouring columns without any error.
     */
    public void InsertCobranzaCab(String CODCOBRANZA, String CODUSUARIO, String CODEMPRESA, String CODSUCURSAL, String CODMONEDA, String MON_CODMONEDA, String MONEDARECIBO, String CODCOMPROBANTE, String CODCOBRADOR, String CODCLIENTE, String CODFORCOBRO, String NUMCOMPROBANTE, String TIPOCOBRO, String IMPORTECOBRO, String SALDOCOBRO, String FECHACOBRO, String TOTALDESCUENTO, String COTIZACION1,String COTIZACION2,String COTIZACION1MR, String COTIZACION2MR, String FECGRA,String VUELTOMR,String FECHAPROCESO, String IMPORTERECIBO,String SALDORECIBO ,String GPS_LATITUD ,String GPS_LONGITUD, String ENVIADO,String CODCOMPROBANTEPLA,String NUMEROPLANILLA ) {

        // Opens the file, building all tables on first use; every insert method pairs this with
        // close, so each call is one self-committing statement with no transaction shared across
        // calls.
        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {            String SSQL;
            // Without a column list SQLite needs exactly one value per COBRANZAS column, 31 here,
            // and rejects the statement if the count differs.
            SSQL = "INSERT INTO COBRANZAS VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Numeric-looking text converts on storage: IMPORTECOBRO "1500.50" becomes real 1500.5
            // and "1500.00" integer 1500, while a FECHACOBRO date string stays text. If execSQL
            // throws, the exception reaches the caller before close runs.
            bd.execSQL(SSQL, args(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, CODCOMPROBANTEPLA, NUMEROPLANILLA, GPS_LATITUD, GPS_LONGITUD, ENVIADO));
          bd.close();}
    }

    /**
     * Inserts one received cheque.
     */
    public void InsertChequeRecibido(String NUMCHEQUE, String CODMONEDA,String CODSUCURSAL,String CODBANCO, String CODCOBRANZA,String COB_CODMONEDA, String CODFORCOBRO,String CODESTADO,String CODUSUARIO,String CODEMPRESA,String FECHAVCTO,String IMPORTE,String COTIZACION1,String COTIZACION2,String FECGRA,String LIBRADOR, String CODCREDITO) {

        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {            String SSQL;
            // The column list, not the table order, decides which ? gets which value; it names 16
            // of the 17 columns and leaves out CODLIBRADOR, which therefore stays NULL on every
            // row this method writes.
            SSQL = "INSERT INTO CHEQUERECIBIDO(NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA,FECHAVCTO,IMPORTE,COTIZACION1, COTIZACION2,FECGRA, LIBRADOR ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            bd.execSQL(SSQL, args(NUMCHEQUE, CODMONEDA, CODSUCURSAL, CODBANCO, CODCOBRANZA, COB_CODMONEDA, CODFORCOBRO, CODESTADO, CODUSUARIO, CODEMPRESA, FECHAVCTO, IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR));
            bd.close();}
    }

    public void InsertDefinido(String CODDEFINIDO,String CODCOBRANZA,String CODMONEDA,String CODFORCOBRO ,String DESDEFINIDO,String IMPORTE,String CODBANCO,String NUMCUENTA) {

        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {            String SSQL;
            // Eight values for DEFINIDOS' eight columns in table order; CODDEFINIDO isn't
            // generated by the database, so the caller supplies it and repeats are not rejected.
            SSQL = "INSERT INTO DEFINIDOS VALUES(?,?,?,?,?,?,?,?)";
            bd.execSQL(SSQL, args(CODDEFINIDO, CODCOBRANZA, CODMONEDA, CODFORCOBRO, DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA));
            bd.close();}
    }

    public void InsertTarjeta(String CODCOBRANZA,String CODMONEDA,String CODFORCOBRO,String CODTARJETA,String NUMTARJETA,String IMPORTE,String ESTADO,String CODMONEDATAR,String COTIZACION1,String COTIZACION2) {

        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {            String SSQL;
            // Ten values in TARJETA's column order; ESTADO is declared [numeric](9,5), so a status
            // passed as "1" is stored as integer 1.
            SSQL = "INSERT INTO TARJETA VALUES(?,?,?,?,?,?,?,?,?,?)";
            bd.execSQL(SSQL, args(CODCOBRANZA, CODMONEDA, CODFORCOBRO, CODTARJETA, NUMTARJETA, IMPORTE, ESTADO, CODMONEDATAR, COTIZACION1, COTIZACION2));
            bd.close();}
    }



    public void InsertNotaCredito(String CODCOBRANZA,String CODMONEDA,String CODFORCOBRO,String CODCOMPROBANTE,String NUMNOTACREDITO,String IMPORTE,String ESTADO,String CODMONEDANC,String COTIZACION1,String COTIZACION2) {

        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {            String SSQL;
            // Positional like the other inserts; CODMONEDA and CODFORCOBRO are NOT NULL, but a
            // null Java argument arrives as the text 'null' and is stored.
            SSQL = "INSERT INTO NOTACREDITO VALUES(?,?,?,?,?,?,?,?,?,?)";
            bd.execSQL(SSQL, args(CODCOBRANZA, CODMONEDA, CODFORCOBRO, CODCOMPROBANTE, NUMNOTACREDITO, IMPORTE, ESTADO, CODMONEDANC, COTIZACION1, COTIZACION2));
            bd.close();}
    }

    public void InsertFacturaAfectada (String	CODAFECTADA,String CODUSUARIO,String CODEMPRESA,String	CODCOBRANZA,String	CODMONEDA,String	CODFORCOBRO,String	CODNUMEROCUOTA,String  	CODVENTA,String	IMPORTE,String	FECGRA) {

        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {
            String SSQL;
            // Nothing checks that CODCOBRANZA exists in COBRANZAS or that CODNUMEROCUOTA exists in
            // FACTURACOBRAR, so this row can be written before or after the related ones.
            SSQL = "INSERT INTO FACTURAAFECTADA VALUES(?,?,?,?,?,?,?,?,?,?)";
            bd.execSQL(SSQL, args(CODAFECTADA, CODUSUARIO, CODEMPRESA, CODCOBRANZA, CODMONEDA, CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA));
            bd.close();
        }
    }

    public void InsertCajaCredito (String CODFACTURACREDITO,String CODCOBRANZA,String MON_CODMONEDA ,String CODFORCOBRO) {
        SQLiteDatabase bd = getWritableDatabase();
        if(bd != null) {
            String SSQL;
            // Four values in CAJAFACTURASCREDITO's column order; CODCOBRANZA and MON_CODMONEDA are
            // NOT NULL, and the database is closed again right after the statement.
            SSQL = "INSERT INTO CAJAFACTURASCREDITO VALUES(?,?,?,?)";
            bd.execSQL(SSQL, args(CODFACTURACREDITO, CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO));
            bd.close();
        }
    }

}
