<?xml version="1.0" encoding="UTF-8"?>
<!-- A lab result as an HTML page, in French. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="html_common.xsl"/>
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/gecamed">
    <html>
      <head><title>Résultat <xsl:value-of select="result/reference"/></title></head>
      <body>
        <h1>Laboratoire <xsl:value-of select="laboratory/name"/></h1>
        <xsl:for-each select="laboratoryAddress">
          <xsl:call-template name="address"><xsl:with-param name="address" select="."/></xsl:call-template>
        </xsl:for-each>
        <ul><xsl:apply-templates select="contact"/></ul>
        <h2>Patient</h2>
        <p><xsl:value-of select="patient/surName"/><xsl:text> </xsl:text><xsl:value-of select="patient/firstName"/>,
          né(e) le <xsl:value-of select="patient/birthDate"/>, matricule <xsl:value-of select="patient/ssn"/></p>
        <xsl:call-template name="address"><xsl:with-param name="address" select="patientAddress"/></xsl:call-template>
        <h2>Prescripteur</h2>
        <p>Dr <xsl:value-of select="physician/firstName"/><xsl:text> </xsl:text><xsl:value-of select="physician/name"/>
          (<xsl:value-of select="physician/ucmCode"/>)</p>
        <xsl:call-template name="address"><xsl:with-param name="address" select="physicianAddress"/></xsl:call-template>
        <h2>Résultat <xsl:value-of select="result/reference"/> du <xsl:value-of select="result/date"/></h2>
        <pre><xsl:value-of select="result/comment"/></pre>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
