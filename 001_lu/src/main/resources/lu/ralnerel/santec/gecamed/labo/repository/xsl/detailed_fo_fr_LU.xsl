<?xml version="1.0" encoding="UTF-8"?>
<!-- A lab result as an A4 page of XSL-FO, in French, for the PDF, the page images and printing. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:import href="fo_common.xsl"/>
  <xsl:template match="/gecamed">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="10pt">
          <xsl:call-template name="heading"><xsl:with-param name="text" select="concat('Laboratoire ', laboratory/name)"/></xsl:call-template>
          <xsl:for-each select="laboratoryAddress">
            <xsl:call-template name="address"><xsl:with-param name="address" select="."/></xsl:call-template>
          </xsl:for-each>
          <xsl:for-each select="contact">
            <fo:block><xsl:value-of select="name"/><xsl:text> </xsl:text><xsl:value-of select="phone"/></fo:block>
          </xsl:for-each>
          <xsl:call-template name="heading"><xsl:with-param name="text" select="'Patient'"/></xsl:call-template>
          <fo:block><xsl:value-of select="patient/surName"/><xsl:text> </xsl:text><xsl:value-of select="patient/firstName"/>,
            né(e) le <xsl:value-of select="patient/birthDate"/>, matricule <xsl:value-of select="patient/ssn"/></fo:block>
          <xsl:call-template name="address"><xsl:with-param name="address" select="patientAddress"/></xsl:call-template>
          <xsl:call-template name="heading"><xsl:with-param name="text" select="'Prescripteur'"/></xsl:call-template>
          <fo:block>Dr <xsl:value-of select="physician/firstName"/><xsl:text> </xsl:text><xsl:value-of select="physician/name"/>
            (<xsl:value-of select="physician/ucmCode"/>)</fo:block>
          <xsl:call-template name="address"><xsl:with-param name="address" select="physicianAddress"/></xsl:call-template>
          <xsl:call-template name="heading"><xsl:with-param name="text" select="concat('Résultat ', result/reference, ' du ', result/date)"/></xsl:call-template>
          <fo:block linefeed-treatment="preserve" white-space-collapse="false"><xsl:value-of select="result/comment"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
