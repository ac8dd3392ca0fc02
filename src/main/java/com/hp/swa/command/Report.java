/*
 * Turns the analysis XML into reports by running XSLT stylesheets over it. One report is written
 * to a file and a second is written to stdout. The execute method calls processArguments first,
 * which reads the properties into fields and checks that every needed file is readable or
 * writable. It then calls generateReports, which uses those fields and runs the transforms through
 * translate. Either report is turned off by setting its property to "none". The stdout report can
 * also be skipped when analysisHasIssues finds no issue in the analysis file.
 */
package com.hp.swa.command;

import com.hp.swa.exception.ReadFailedException;
import com.hp.swa.exception.SWAException;
import com.hp.swa.exception.TransformFailedException;
import com.hp.swa.exception.WriteFailedException;
import com.hp.swa.util.FileHelper;
import com.hp.swa.util.Log;
import com.hp.swa.util.SWAProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** This class is used to take the input XML data from the analysis file
*  and use one or more XSLT transformations to convert the data into a number
*  of reports.
**/

public class Report implements IModule {
    /**
     * Compared with equalsIgnoreCase, so "None" or "NONE" also turns a report off.
     */
    public static final String NONE = "none";
    public static final String REPORT_FILE = "report_file";
    /**
     * Built from the user_dir property, whose common default in ModuleHelper is ${HOME}/.swa.
     */
    public static final String REPORT_FILE_DEF = "${user_dir}/report/swa_report.html";
    public static final String REPORT = "report";
    /**
     * The report name chooses the stylesheet, so this default uses transform/html.xslt under the
     * swa home.
     */
    public static final String REPORT_DEF = "html";

    // The stdout_report parameter names the transform used for the report
    // written to stdout.
    // Special Values: "none" means don't generate this type of output
    public static final String STDOUT_REPORT = "stdout_report";
    /**
     * The default stdout report uses transform/issue.xslt under the swa home.
     */
    public static final String STDOUT_REPORT_DEF = "issue";
    public static final String STDOUT_REPORT_WHEN_NO_ISSUES = "stdout_report_when_no_issues";
    public static final String STDOUT_REPORT_WHEN_NO_ISSUES_DEF = "true";

    /**
     * The fields below start empty and are filled by processArguments, so generateReports must run
     * after it, as execute does.
     */
    private File analysisFile = null;
    private File htmlReportFile = null;
    private String report = null;
    private String stdoutReport = null;
    private boolean stdoutReportWhenNoIssues = true;

    /**
     * Set up the methods that should be allowed for the Report module.
     */
    public void setup(SWAProperties props) throws SWAException {
          props.allowOption("url", "analysis");
          props.allowOption("url", REPORT_FILE);
          props.allowOption("string", REPORT);
          props.allowOption("string", Report.STDOUT_REPORT);
          props.allowOption("flag", Report.STDOUT_REPORT_WHEN_NO_ISSUES);
    }

    public void loadDefaults(SWAProperties props) throws SWAException {
          // ModuleHelper.setArgs calls this after commonLoadDefaults, which is where the analysis
          // default is set.
          props.setProperty(REPORT_FILE, REPORT_FILE_DEF);
          props.setProperty(REPORT, REPORT_DEF);
          props.setProperty(Report.STDOUT_REPORT, Report.STDOUT_REPORT_DEF);
          props.setProperty(Report.STDOUT_REPORT_WHEN_NO_ISSUES, Report.STDOUT_REPORT_WHEN_NO_ISSUES_DEF);
    }

    public void processArguments() throws SWAException {
        SWAProperties props = SWAProperties.getSWAProperties();
        analysisFile = props.getPropertyAsFile("analysis");
        htmlReportFile = props.getPropertyAsFile(REPORT_FILE);
        stdoutReportWhenNoIssues = props.getPropertyAsBool(STDOUT_REPORT_WHEN_NO_ISSUES);
        report = props.getProperty(REPORT);
        stdoutReport = props.getProperty(STDOUT_REPORT);

        Log.log(Log.DEBUG, "analysisFile = " + analysisFile);
        Log.log(Log.DEBUG, "htmlReportFile = " + htmlReportFile);
        Log.log(Log.DEBUG, "report = " + report);
        Log.log(Log.DEBUG, "stdoutReport = " + stdoutReport);
        Log.log(Log.DEBUG, "stdoutReportWhenNoIssues = " + stdoutReportWhenNoIssues);

        boolean needAnalysis = false;

        // The transform file is checked before the output file, so a missing stylesheet is
        // reported before the HTML destination is touched.
        if ((report != null) && (!NONE.equalsIgnoreCase(report))) {
            File transformFile = getTransformFile(report);
            ReadFailedException.validateReadableFile("Transform file",
                                                     transformFile);
            // The report file only has to be writable when the file report is enabled.
            WriteFailedException.validateWritableFile("HTML-formatted report",
                                                      htmlReportFile);
            needAnalysis = true;
        }
        // The stdout report has no destination file to check, so only its stylesheet is validated.
        if ((stdoutReport != null) && (!NONE.equalsIgnoreCase(stdoutReport))) {
            File transformFile = getTransformFile(stdoutReport);
            ReadFailedException.validateReadableFile("Transform file",
                                                     transformFile);
            needAnalysis = true;
        }
        // The analysis file is only required when at least one report will be produced; with both
        // reports set to "none" a missing analysis file is not an error.
        if (needAnalysis) {
            ReadFailedException.validateReadableFile("Analysis file",
                                                     analysisFile);
        }
    }

    private File getTransformFile(String report) throws SWAException {
        // Example: with report "html" this gives swaHome + "/transform/html.xslt". The name is
        // used as given, so it must match the stylesheet file name exactly.
        String loc = Environment.swaHome + "/transform/" + report + ".xslt";
        return new File(loc);
    }

    /**
     * Trap XSLT transform errors and write them to the log.
     **/

    class TranslationErrorListener implements ErrorListener {
        File inFile, transFile;

        public TranslationErrorListener(File inFile, File transFile) {
            this.inFile = inFile;
            this.transFile = transFile;
        }
        /**
         * Recoverable and fatal errors are both logged at ERROR and warnings at WARN, so
         * stylesheet problems appear in the log before translate throws.
         */
        public void error(TransformerException e) {
            Log.log(Log.ERROR, e.getMessage());
        }
        public void fatalError(TransformerException e) {
            Log.log(Log.ERROR, e.getMessage());
        }
        public void warning(TransformerException e) {
            Log.log(Log.WARN, e.getMessage());
        }
    }

    private void translate(File transformFile, File analysisFile,
                           StreamResult result) throws SWAException {
        // Sources for the XSLT stylesheet and the analysis data
        StreamSource xsltSource = new StreamSource(transformFile.toString());
        StreamSource source = new StreamSource(analysisFile.toString());
        try {
            // Get Transformer Handle and start transformation
            TransformerFactory tf = TransformerFactory.newInstance();
            // The listener on the factory sees errors raised while the stylesheet is compiled, and
            // the listener on the transformer sees errors raised while the data is transformed.
            tf.setErrorListener(new TranslationErrorListener(analysisFile,
                                                             transformFile));
            Transformer transformer = tf.newTransformer(xsltSource);
            transformer.setErrorListener(new TranslationErrorListener(
                analysisFile, transformFile));
            // Writes into whatever the StreamResult wraps, which is either the report file or
            // System.out.
            transformer.transform(source, result);
        }
        catch (Exception e) {
            // we know it was a transformation error
            throw new TransformFailedException(analysisFile, transformFile);
        }
    }

    public void generateReports () throws SWAException {
        if ((report != null) && (!NONE.equalsIgnoreCase(report))) {
           File transformFile = getTransformFile(report);
           Log.log(Log.DEBUG, "Transform file for report " + report + " is " +
                      transformFile);
           Log.log(Log.DEBUG, "Destination for report " + report + " is " +
                      htmlReportFile);

           // Create the directory for the HTML report
           FileHelper.ensureParentDirectory("Report directory", htmlReportFile);

           // Setup file for output
           StreamResult result = new StreamResult(
               htmlReportFile);
           translate(transformFile, analysisFile, result);

           Log.log(Log.NOTE, "See HTML-formatted report \"" + htmlReportFile + "\"");
       }
       if ((stdoutReport != null) && (!NONE.equalsIgnoreCase(stdoutReport))) {
           // When the flag is true, the short-circuit skips the analysis file scan completely.
           if (stdoutReportWhenNoIssues || analysisHasIssues()) {
               File transformFile = getTransformFile(stdoutReport);
               Log.log(Log.DEBUG, "Transform file for report " + stdoutReport + " is " +
                  transformFile);
               Log.log(Log.DEBUG, "Destination for report " + stdoutReport +
                  " is stdout");
               // Setup stdout for output
               StreamResult result = new StreamResult(System.out);
               translate(transformFile, analysisFile, result);
           }
           else {
               Log.log(Log.INFO, "Reports not generated.  Analysis resulted in 0 issues.");
           }
       }
    }

    public boolean analysisHasIssues() throws SWAException
    {
         boolean res = false;
         BufferedReader in = null;
         try {
             in = new BufferedReader(new FileReader(analysisFile));
             String line = in.readLine();
             while (line != null) {
                 // A line counts as an issue only if it contains the text "<issue " with the
                 // trailing space. The scan stops at the first such line.
                 if (line.indexOf("<issue ") >= 0) {
                     res = true;
                     break;
                 }
                 line = in.readLine();
             }
         }
         catch (FileNotFoundException e) {
              // A missing or unopenable analysis file becomes a ReadFailedException rather than a
              // plain false.
              throw new ReadFailedException("Analysis file \""+analysisFile+
                       "\" cannot be read.");
         }
         catch (IOException e) {
              throw new ReadFailedException("Error reading Analysis file \""+analysisFile+
                  "\". "+e.getMessage());
         }
         finally {
             // Closing runs on every path, and a failure to close is ignored so it cannot hide the
             // result or the first exception.
             if (in != null) {
                 try {
                     in.close();
                 }
                 catch (Exception e) {}
             }
         }
         return res;
    }

    public int execute() throws SWAException {
        Log.log(Log.INFO, "Generating Reports");
        processArguments();
        generateReports();
        return 0;
    }

    public static void main(String[] args) throws Exception {
        // execModule loads the defaults, registers the options and parses args before it calls
        // execute. It then exits the JVM with the returned code.
        ModuleHelper.execModule(args, new Report());
    }
}
