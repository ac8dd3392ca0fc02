<?xml version="1.0" encoding="UTF-8"?>
<!-- The text report of an analysis file: one line an issue, with its system, type, patch and description. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:for-each select="analyses/analysis/issue">
      <xsl:value-of select="concat(../@system, ' ', @type, ' ', @patch, ' ', @description)"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
