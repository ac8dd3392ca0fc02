<?xml version="1.0" encoding="UTF-8"?>
<!-- The HTML report of an analysis file: its dates, then each system's issues. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/analyses">
    <html>
      <head><title>Software Assistant Report</title></head>
      <body>
        <h1>Software Assistant Report</h1>
        <p>Catalog date: <xsl:value-of select="catalogDate/@value"/></p>
        <p>Analysis date: <xsl:value-of select="analysisDate/@value"/></p>
        <xsl:apply-templates select="analysis"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="analysis">
    <h2>System <xsl:value-of select="@system"/> (<xsl:value-of select="@os"/>)</h2>
    <xsl:choose>
      <xsl:when test="issue">
        <table border="1">
          <tr><th>Type</th><th>Patch</th><th>Description</th></tr>
          <xsl:for-each select="issue">
            <tr>
              <td><xsl:value-of select="@type"/></td>
              <td><xsl:value-of select="@patch"/></td>
              <td><xsl:value-of select="@description"/></td>
            </tr>
          </xsl:for-each>
        </table>
      </xsl:when>
      <xsl:otherwise>
        <p>No issues found.</p>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
